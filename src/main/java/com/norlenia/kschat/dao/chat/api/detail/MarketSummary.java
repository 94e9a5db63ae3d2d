/*
 * Holds one market trading summary as received in JSON: buy, sell and net values for the
 * individuals, institutions, foreign and trading groups, plus a total and two date strings. Gson
 * fills the fields through their @SerializedName keys. The Parceler @Parcel mark pairs the class
 * with MarketSummary$$Parcelable, which reads and writes the fields directly. No value here is
 * computed: each getter returns its stored field and each setter replaces it.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * The fields are package-private and the class has only the implicit no-argument constructor. The
 * parcel wrapper in this package relies on both to create an instance and fill it.
 */
@Parcel
public class MarketSummary {
    @SerializedName("IndividualsValueBuy")
    @Expose
    long individualsValueBuy;
    @SerializedName("IndividualsValueSell")
    @Expose
    long individualsValueSell;
    /**
     * The net value is stored as received; nothing here checks it against the buy and sell values
     * or computes it from them.
     */
    @SerializedName("IndividualsNetValue")
    @Expose
    long individualsNetValue;
    @SerializedName("InstitutionsValueBuy")
    @Expose
    long institutionsValueBuy;
    @SerializedName("InstitutionsValueSell")
    @Expose
    long institutionsValueSell;
    @SerializedName("InstitutionsNetValue")
    @Expose
    long institutionsNetValue;
    @SerializedName("ForeignValueBuy")
    @Expose
    long foreignValueBuy;
    @SerializedName("ForeignValueSell")
    @Expose
    long foreignValueSell;
    @SerializedName("ForeignNetValue")
    @Expose
    long foreignNetValue;
    @SerializedName("TradingValueBuy")
    @Expose
    long tradingValueBuy;
    @SerializedName("TradingValueSell")
    @Expose
    long tradingValueSell;
    @SerializedName("TradingNetValue")
    @Expose
    long tradingNetValue;
    /**
     * Both dates are kept as unparsed strings, so any parsing, formatting or comparison is left to
     * the caller.
     */
    @SerializedName("UpdateDate")
    @Expose
    String updateDate;
    @SerializedName("DateString")
    @Expose
    String dateString;
    /**
     * The total is also taken as received and is not summed from the group values.
     */
    @SerializedName("TotalTradeValue")
    @Expose
    long totalTradeValue;

    /**
     * The accessors do no checking, so a setter accepts any value, including negatives for the
     * long fields and null for the strings.
     */
    public long getIndividualsValueBuy() {
        return individualsValueBuy;
    }

    public void setIndividualsValueBuy(long individualsValueBuy) {
        this.individualsValueBuy = individualsValueBuy;
    }

    public long getIndividualsValueSell() {
        return individualsValueSell;
    }

    public void setIndividualsValueSell(long individualsValueSell) {
        this.individualsValueSell = individualsValueSell;
    }

    public long getIndividualsNetValue() {
        return individualsNetValue;
    }

    public void setIndividualsNetValue(long individualsNetValue) {
        this.individualsNetValue = individualsNetValue;
    }

    public long getInstitutionsValueBuy() {
        return institutionsValueBuy;
    }

    public void setInstitutionsValueBuy(long institutionsValueBuy) {
        this.institutionsValueBuy = institutionsValueBuy;
    }

    public long getInstitutionsValueSell() {
        return institutionsValueSell;
    }

    public void setInstitutionsValueSell(long institutionsValueSell) {
        this.institutionsValueSell = institutionsValueSell;
    }

    public long getInstitutionsNetValue() {
        return institutionsNetValue;
    }

    public void setInstitutionsNetValue(long institutionsNetValue) {
        this.institutionsNetValue = institutionsNetValue;
    }

    public long getForeignValueBuy() {
        return foreignValueBuy;
    }

    public void setForeignValueBuy(long foreignValueBuy) {
        this.foreignValueBuy = foreignValueBuy;
    }

    public long getForeignValueSell() {
        return foreignValueSell;
    }

    public void setForeignValueSell(long foreignValueSell) {
        this.foreignValueSell = foreignValueSell;
    }

    public long getForeignNetValue() {
        return foreignNetValue;
    }

    public void setForeignNetValue(long foreignNetValue) {
        this.foreignNetValue = foreignNetValue;
    }

    public long getTradingValueBuy() {
        return tradingValueBuy;
    }

    public void setTradingValueBuy(long tradingValueBuy) {
        this.tradingValueBuy = tradingValueBuy;
    }

    public long getTradingValueSell() {
        return tradingValueSell;
    }

    public void setTradingValueSell(long tradingValueSell) {
        this.tradingValueSell = tradingValueSell;
    }

    public long getTradingNetValue() {
        return tradingNetValue;
    }

    public void setTradingNetValue(long tradingNetValue) {
        this.tradingNetValue = tradingNetValue;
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

    public long getTotalTradeValue() {
        return totalTradeValue;
    }

    public void setTotalTradeValue(long totalTradeValue) {
        this.totalTradeValue = totalTradeValue;
    }
}
