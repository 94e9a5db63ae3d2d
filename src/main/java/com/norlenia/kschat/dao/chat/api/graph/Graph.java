/*
 * Holds one graph record that Gson fills from JSON keys such as CorporateActionType and
 * DetailItems. It is marked @Parcel so the companion Graph$$Parcelable can copy it across a Parcel
 * by reading and writing its package-private fields directly.
 */
package com.norlenia.kschat.dao.chat.api.graph;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcel;

@Parcel
public class Graph {
    @SerializedName("CorporateActionType")
    @Expose
    String corporateActionType;
    @SerializedName("EffectiveDate")
    @Expose
    String effectiveDate;
    @SerializedName("EffectiveDateString")
    @Expose
    String effectiveDateString;
    @SerializedName("DetailItems")
    @Expose
    List<Map<String,String>> detailItems;
    @SerializedName("BoolNewsStock")
    @Expose
    boolean boolNewsStock;

    /**
     * Starts detailItems as an empty list so callers can add rows without a null check. A setter
     * call or a parcel read can still leave it null.
     */
    public Graph() {
        detailItems = new ArrayList<>();
    }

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

    public void setDetailItems(List<Map<String, String>> detailItems) {
        this.detailItems = detailItems;
    }

    public boolean isBoolNewsStock() {
        return boolNewsStock;
    }

    public void setBoolNewsStock(boolean boolNewsStock) {
        this.boolNewsStock = boolNewsStock;
    }

    @Override
    public String toString() {
        // Shows only the detail rows; string concatenation yields "null" when the list is null.
        return "" + detailItems;
    }
}
