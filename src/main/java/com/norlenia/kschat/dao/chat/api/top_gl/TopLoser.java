/*
 * Holds one security's price row that Gson fills from JSON keys such as Symbol, Price and
 * PriorClosePrice. It is marked @Parcel so TopLoser$$Parcelable can copy its package-private
 * fields across a Parcel in a fixed order.
 */
package com.norlenia.kschat.dao.chat.api.top_gl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TopLoser {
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
     * Declared as a double here, unlike TopGainer's long, so its parcel code uses writeDouble and
     * readDouble for this field.
     */
    @SerializedName("PriorClosePrice")
    @Expose
    double priorClosePrice;
    @SerializedName("PercentChange")
    @Expose
    double percentChange;
    /**
     * UpdateDate and DateString stay as raw strings; nothing in this class parses them.
     */
    @SerializedName("UpdateDate")
    @Expose
    String updateDate;
    @SerializedName("Price")
    @Expose
    double price;
    @SerializedName("Value")
    @Expose
    long value;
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

    public double getPriorClosePrice() {
        return priorClosePrice;
    }

    public void setPriorClosePrice(double priorClosePrice) {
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

    /**
     * Returns the long as stored; when the JSON key is missing Gson leaves it at 0.
     */
    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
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
