/*
 * Holds one action button attached to an inbox message, read from JSON: its action type, button
 * image, label, target URL and action value.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxCallToActionModel {

    int MessageActionTypeId;
    String ImgButton;
    String Label;
    String TargetURL;
    String ActionValue;

    /**
     * Keys are read strictly, in order; on the first missing or mistyped key the exception is
     * printed and swallowed, so later fields stay null (or 0 for the type id). Example: without
     * "Label", the type id and image are set but label, target URL and action value are null.
     */
    public InboxCallToActionModel(JSONObject dataObj) {
        try {
            this.MessageActionTypeId = dataObj.getInt("MessageActionTypeId");
            this.ImgButton = dataObj.getString("ImgButton");
            this.Label = dataObj.getString("Label");
            this.TargetURL = dataObj.getString("TargetURL");
            this.ActionValue = dataObj.getString("ActionValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getMessageActionTypeId() {
        return MessageActionTypeId;
    }

    public void setMessageActionTypeId(int messageActionTypeId) {
        MessageActionTypeId = messageActionTypeId;
    }

    public String getActionValue() {
        return ActionValue;
    }

    public void setActionValue(String actionValue) {
        ActionValue = actionValue;
    }

    public String getImgButton() {
        return ImgButton;
    }

    public void setImgButton(String imgButton) {
        ImgButton = imgButton;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public String getTargetURL() {
        return TargetURL;
    }

    public void setTargetURL(String targetURL) {
        TargetURL = targetURL;
    }



}
