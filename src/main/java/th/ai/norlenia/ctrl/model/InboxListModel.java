/*
 * Holds one inbox message, with its type and sender ids, display texts, media links, state flags,
 * badge number and timestamps, parsed from a JSON object. The no-argument constructor gives
 * placeholder values, the JSON constructor fills fields from the server response, and a third
 * constructor only wraps an array of other messages in the model field. The message fields of that
 * wrapper stay at Java defaults.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxListModel {


    private int PrivateMessageId;
    private int MessageTypeId;
    private String MessageDesc;
    private int SenderTypeId;
    private String GroupingWording;
    private boolean IsPinToTop;
    private boolean IsForceRead;
    private boolean IsFavorite;
    private boolean IsRead;
    private boolean IsAllowDelete;
    private String Title;
    private String ShortDesc;
    private String MediaURL;
    private String LeadGraphicURL;
    private int BatchNo;
    private String ReadDateTime;
    private String SendDateTime;
    private String ExpireDateTime;

    /**
     * Set only by the array constructor or setModel; the other constructors leave it null.
     */
    private InboxListModel[] model;


    public InboxListModel[] getModel() {
        return model;
    }

    public void setModel(InboxListModel[] model) {
        this.model = model;
    }



    /**
     * Placeholder defaults: type 99, a single-space title and empty strings, with LeadGraphicURL
     * and ReadDateTime left null.
     */
    public InboxListModel() {
        try {
            PrivateMessageId = 0;
            MessageTypeId = 99;
            MessageDesc = "";
            SenderTypeId = 0;
            GroupingWording = "";
            IsPinToTop = false;
            IsForceRead = false;
            IsFavorite = false;
            IsRead = false;
            IsAllowDelete = false;
            Title = " ";
            ShortDesc = "";
            MediaURL="";
            LeadGraphicURL = null;
            BatchNo = 0;
            SendDateTime = "";
            ExpireDateTime = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not start from the placeholder values: if any strictly read key is missing or mistyped,
     * the exception is printed and swallowed, and every field after it keeps its Java default (0,
     * false or null).
     */
    public InboxListModel(JSONObject dataObj) {
        try {
            this.PrivateMessageId = dataObj.getInt("PrivateMessageId");
            this.MessageTypeId = dataObj.getInt("MessageTypeId");
            this.MessageDesc = dataObj.getString("MessageDesc");
            this.SenderTypeId = dataObj.getInt("SenderTypeId");
            this.GroupingWording = dataObj.getString("GroupingWording");
            // isNull is true both for a JSON null and for a missing key, so each of these five
            // flags falls back to false instead of throwing.
            this.IsPinToTop = dataObj.isNull("IsPinToTop") ? false : dataObj.getBoolean("IsPinToTop");
            this.IsForceRead = dataObj.isNull("IsForceRead") ? false : dataObj.getBoolean("IsForceRead");
            this.IsFavorite = dataObj.isNull("IsFavorite") ? false : dataObj.getBoolean("IsFavorite");
            this.IsRead = dataObj.isNull("IsRead") ? false : dataObj.getBoolean("IsRead");
            this.IsAllowDelete = dataObj.isNull("IsAllowDelete") ? false : dataObj.getBoolean("IsAllowDelete");
            this.Title = dataObj.getString("Title");
            this.ShortDesc = dataObj.getString("ShortDesc");
            this.MediaURL =   dataObj.getString("MediaURL");
            this.LeadGraphicURL = dataObj.getString("LeadGraphicURL");
            // Field names differ from the JSON keys here: BatchNo comes from "BadgeNo" and
            // SendDateTime from "SentDateTime".
            this.BatchNo = dataObj.getInt("BadgeNo");
            this.SendDateTime = dataObj.getString("SentDateTime");
            this.ExpireDateTime = dataObj.getString("ExpireDateTime");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getMediaURL() {
        return MediaURL;
    }

    public InboxListModel(InboxListModel[] model) {
        this.model = model;
    }

    public int getPrivateMessageId() {
        return PrivateMessageId;
    }

    public void setPrivateMessageId(int privateMessageId) {
        PrivateMessageId = privateMessageId;
    }

    public int getMessageTypeId() {
        return MessageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        MessageTypeId = messageTypeId;
    }

    public String getMessageDesc() {
        return MessageDesc;
    }

    public void setMessageDesc(String messageDesc) {
        MessageDesc = messageDesc;
    }

    public int getSenderTypeId() {
        return SenderTypeId;
    }

    public void setSenderTypeId(int senderTypeId) {
        SenderTypeId = senderTypeId;
    }

    public String getGroupingWording() {
        return GroupingWording;
    }

    public void setGroupingWording(String groupingWording) {
        GroupingWording = groupingWording;
    }

    public boolean isIsPinToTop() {
        return IsPinToTop;
    }

    public void setIsPinToTop(boolean isPinToTop) {
        IsPinToTop = isPinToTop;
    }

    public boolean isIsForceRead() {
        return IsForceRead;
    }

    public void setIsForceRead(boolean isForceRead) {
        IsForceRead = isForceRead;
    }

    public boolean isIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        IsFavorite = isFavorite;
    }

    public boolean isIsRead() {
        return IsRead;
    }

    public void setIsRead(boolean isRead) {
        IsRead = isRead;
    }

    public boolean isIsAllowDelete() {
        return IsAllowDelete;
    }

    public void setIsAllowDelete(boolean isAllowDelete) {
        IsAllowDelete = isAllowDelete;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getShortDesc() {
        return ShortDesc;
    }

    public void setShortDesc(String shortDesc) {
        ShortDesc = shortDesc;
    }

    public String getLeadGraphicURL() {
        return LeadGraphicURL;
    }

    public void setLeadGraphicURL(String leadGraphicURL) {
        LeadGraphicURL = leadGraphicURL;
    }

    public int getBatchNo() {
        return BatchNo;
    }

    public void setBatchNo(int batchNo) {
        BatchNo = batchNo;
    }

    /**
     * Null unless setReadDateTime has been called, since no constructor assigns this field.
     */
    public String getReadDateTime() {
        return ReadDateTime;
    }

    public void setReadDateTime(String readDateTime) {
        ReadDateTime = readDateTime;
    }

    public String getSendDateTime() {
        return SendDateTime;
    }

    public void setSendDateTime(String sendDateTime) {
        SendDateTime = sendDateTime;
    }

    public String getExpireDateTime() {
        return ExpireDateTime;
    }

    public void setExpireDateTime(String expireDateTime) {
        ExpireDateTime = expireDateTime;
    }
}
