/*
 * Holds one security's price row, which Gson fills from JSON keys such as Symbol, Price and
 * PercentChange. It is marked @Parcel so TopGainer$$Parcelable can copy its package-private fields
 * across a Parcel.
 */
package com.norlenia.kschat.dao.chat.api.top_gl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TopGainer {
    @SerializedName("SecurityNumber")
    @Expose
    long securityNumber;
    @SerializedName("PriceChange")
    @Expose
    double priceChange;
    @SerializedName("Symbol")
    @Expose
    String symbol;
    /**
     * Held as a long, unlike price and priceChange, which are doubles, so the parcel code writes
     * it with writeLong. TopLoser keeps the same JSON key as a double.
     */
    @SerializedName("PriorClosePrice")
    @Expose
    long priorClosePrice;
    @SerializedName("PercentChange")
    @Expose
    double percentChange;
    /**
     * UpdateDate and DateString are kept as raw strings; nothing here parses them.
     */
    @SerializedName("UpdateDate")
    @Expose
    String updateDate;
    @SerializedName("Price")
    @Expose
    double price;
    /**
     * Capitalised to match the JSON key. getValue and setValue wrap it, and the parcel code reads
     * the field itself by this name.
     */
    @SerializedName("Value")
    @Expose
    long Value;
    @SerializedName("DateString")
    @Expose
    String dateString;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getSecurityNumber() {
        return securityNumber;
    }

    public void setSecurityNumber(long securityNumber) {
        this.securityNumber = securityNumber;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getPriorClosePrice() {
        return priorClosePrice;
    }

    public void setPriorClosePrice(long priorClosePrice) {
        this.priorClosePrice = priorClosePrice;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(double priceChange) {
        this.priceChange = priceChange;
    }

    public double getPercentChange() {
        return percentChange;
    }

    public void setPercentChange(double percentChange) {
        this.percentChange = percentChange;
    }

    public long getValue() {
        return Value;
    }

    /**
     * Assigns without this. because the field name differs in case from the parameter.
     */
    public void setValue(long value) {
        Value = value;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
