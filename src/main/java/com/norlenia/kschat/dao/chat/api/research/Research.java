/*
 * Carries one research item that Gson reads, with each @SerializedName giving the JSON key for its
 * field. It is marked @Parcel so the companion Research$$Parcelable can move it through a Parcel.
 * The fields stay package-private because that class reads and writes them directly rather than
 * through these getters and setters.
 */
package com.norlenia.kschat.dao.chat.api.research;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Research {
    @SerializedName("Attach")
    @Expose
    String attach;
    @SerializedName("AttachType")
    @Expose
    String attachType;
    /**
     * Kept separately from attach and attachType; nothing in this class ties the flag to whether
     * attach is set.
     */
    @SerializedName("IsAttach")
    @Expose
    boolean isAttach;
    /**
     * Dates arrive as strings in two forms, PublishedDate and PublishedDateString, and are stored
     * without parsing.
     */
    @SerializedName("PublishedDate")
    @Expose
    String publishedDate;
    @SerializedName("PublishedDateString")
    @Expose
    String publishedDateString;
    /**
     * Both ids are longs, and when the JSON key is missing Gson leaves them at 0.
     */
    @SerializedName("ResearchID")
    @Expose
    long researchID;
    @SerializedName("ResearchDetail")
    @Expose
    String researchDetail;
    @SerializedName("SecurityNumber")
    @Expose
    long securityNumber;
    @SerializedName("ResearchSymbol")
    @Expose
    String researchSymbol;
    @SerializedName("ResearchTopic")
    @Expose
    String researchTopic;
    @SerializedName("BoolNewsStock")
    @Expose
    boolean boolNewsStock;

    public long getSecurityNumber() {
        return securityNumber;
    }

    public void setSecurityNumber(long securityNumber) {
        this.securityNumber = securityNumber;
    }

    public String getResearchSymbol() {
        return researchSymbol;
    }

    public void setResearchSymbol(String researchSymbol) {
        this.researchSymbol = researchSymbol;
    }

    public long getResearchID() {
        return researchID;
    }

    public void setResearchID(long researchID) {
        this.researchID = researchID;
    }

    public String getResearchTopic() {
        return researchTopic;
    }

    public void setResearchTopic(String researchTopic) {
        this.researchTopic = researchTopic;
    }

    public String getResearchDetail() {
        return researchDetail;
    }

    public void setResearchDetail(String researchDetail) {
        this.researchDetail = researchDetail;
    }

    /**
     * This getter takes its name from the isAttach field. Gson and the parcel code use the field,
     * not this accessor.
     */
    public boolean isIsAttach() {
        return isAttach;
    }

    public void setIsAttach(boolean isAttach) {
        this.isAttach = isAttach;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getPublishedDateString() {
        return publishedDateString;
    }

    public void setPublishedDateString(String publishedDateString) {
        this.publishedDateString = publishedDateString;
    }

    public boolean isBoolNewsStock() {
        return boolNewsStock;
    }

    public void setBoolNewsStock(boolean boolNewsStock) {
        this.boolNewsStock = boolNewsStock;
    }
}
