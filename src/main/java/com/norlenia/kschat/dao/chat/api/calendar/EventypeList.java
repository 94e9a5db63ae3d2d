/*
 * Carries a corporate action type, its effective date in two string forms, a flag, and a list of
 * string-to-string detail maps. Gson binds it to JSON, and EventypeList$$Parcelable moves it
 * through Parcels using the package-private fields and the implicit no-arg constructor.
 */
package com.norlenia.kschat.dao.chat.api.calendar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcel;

@Parcel
public class EventypeList {

    @SerializedName("CorporateActionType")
    @Expose
    String corporateActionType;
    @SerializedName("EffectiveDate")
    @Expose
    String effectiveDate;
    @SerializedName("EffectiveDateString")
    @Expose
    String effectiveDateString;
    /**
     * Starts empty rather than null, but a parcel carrying a null list sets it to null, so callers
     * of getDetailItems must handle null.
     */
    @SerializedName("DetailItems")
    @Expose
    List<Map<String, String>> detailItems = new ArrayList<Map<String, String>>();

    @SerializedName("BoolNewsStock")
    @Expose
    boolean boolNewsStock;

    public String getCorporateActionType() {
        return corporateActionType;
    }

    public void setCorporateActionType(String corporateActionType) {
        this.corporateActionType = corporateActionType;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getEffectiveDateString() {
        return effectiveDateString;
    }

    public void setEffectiveDateString(String effectiveDateString) {
        this.effectiveDateString = effectiveDateString;
    }

    public List<Map<String, String>> getDetailItems() {
        return detailItems;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getDetailItems.
     */
    public void setDetailItems(List<Map<String, String>> detailItems) {
        this.detailItems = detailItems;
    }

    public boolean isBoolNewsStock() {
        return boolNewsStock;
    }

    public void setBoolNewsStock(boolean boolNewsStock) {
        this.boolNewsStock = boolNewsStock;
    }


    /**
     * Prints only the detail list through string concatenation, so a null list gives "null" and an
     * empty one "[]"; the other fields are left out.
     */
    @Override
    public String toString() {

        return detailItems + "";
    }
}
