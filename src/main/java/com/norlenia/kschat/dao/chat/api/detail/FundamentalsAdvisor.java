/*
 * Groups the DE, ROA, PE, PBV, Yield and ROE figures, a long market cap, a Recommend, and
 * quarterly and yearly EPS lists. Gson binds it to JSON under the names in each SerializedName,
 * and FundamentalsAdvisor$$Parcelable moves it through Parcels. The fields are package-private and
 * there is only the implicit no-arg constructor, which the parcel wrapper needs to create and fill
 * instances.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FundamentalsAdvisor {
    @SerializedName("DE")
    @Expose
    double dE;
    /**
     * The JSON key is "Marketcap" with a lower-case c; a payload that uses another spelling leaves
     * this at 0.
     */
    @SerializedName("Marketcap")
    @Expose
    long marketCap;
    @SerializedName("ROA")
    @Expose
    double rOA;
    @SerializedName("PE")
    @Expose
    double pE;
    @SerializedName("PBV")
    @Expose
    double pBV;
    @SerializedName("Yield")
    @Expose
    double yield;
    @SerializedName("ROE")
    @Expose
    double rOE;
    @SerializedName("Recommend")
    @Expose
    Recommend recommend;
    /**
     * Both lists start empty, but a parcel with a -1 count replaces them with null, and the
     * setters store whatever list they get, so the getters can return null.
     */
    @SerializedName("EPSQuaterList")
    @Expose
    List<EPSQuaterList> ePSQuaterList = new ArrayList<EPSQuaterList>();
    @SerializedName("EPSYearList")
    @Expose
    List<EPSYearList> ePSYearList = new ArrayList<EPSYearList>();

    /**
     * Returns the held Recommend itself, which stays null when the JSON omits it.
     */
    public Recommend getRecommend() {
        return recommend;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    public List<EPSQuaterList> getEPSQuaterList() {
        return ePSQuaterList;
    }

    public void setEPSQuaterList(List<EPSQuaterList> ePSQuaterList) {
        this.ePSQuaterList = ePSQuaterList;
    }

    public List<EPSYearList> getEPSYearList() {
        return ePSYearList;
    }

    public void setEPSYearList(List<EPSYearList> ePSYearList) {
        this.ePSYearList = ePSYearList;
    }

    public double getROA() {
        return rOA;
    }

    public void setROA(double rOA) {
        this.rOA = rOA;
    }

    public double getROE() {
        return rOE;
    }

    public void setROE(double rOE) {
        this.rOE = rOE;
    }

    public double getDE() {
        return dE;
    }

    public void setDE(double dE) {
        this.dE = dE;
    }

    public double getPE() {
        return pE;
    }

    public void setPE(double pE) {
        this.pE = pE;
    }

    public double getPBV() {
        return pBV;
    }

    public void setPBV(double pBV) {
        this.pBV = pBV;
    }

    public double getYield() {
        return yield;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    public long getMarketCap() {
        return marketCap;
    }

    public void setMarketCap(long marketCap) {
        this.marketCap = marketCap;
    }
}
