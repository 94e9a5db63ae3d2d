package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Every indicator is held as the String from the JSON and is not parsed to a number here; a
 * missing key leaves null.
 */
@Parcel
public class TechnicialAdvisor{
    @SerializedName("EMA5")
    @Expose
    String eMA5;
    @SerializedName("EMA10")
    @Expose
    String eMA10;
    @SerializedName("EMA25")
    @Expose
    String eMA25;
    @SerializedName("EMA5crossEMA10")
    @Expose
    String eMA5crossEMA10;
    @SerializedName("EMA10crossEMA25")
    @Expose
    String eMA10crossEMA25;
    @SerializedName("MACD(12,26,9)")
    @Expose
    String mACD12269;
    @SerializedName("RSI(14)")
    @Expose
    String rSI14;

    /**
     * 
     * @return
     *     The eMA5
     */
    public String getEMA5() {
        return eMA5;
    }

    /**
     * 
     * @param eMA5
     *     The EMA5
     */
    public void setEMA5(String eMA5) {
        this.eMA5 = eMA5;
    }

    /**
     * 
     * @return
     *     The eMA10
     */
    public String getEMA10() {
        return eMA10;
    }

    /**
     * 
     * @param eMA10
     *     The EMA10
     */
    public void setEMA10(String eMA10) {
        this.eMA10 = eMA10;
    }

    /**
     * 
     * @return
     *     The eMA25
     */
    public String getEMA25() {
        return eMA25;
    }

    /**
     * 
     * @param eMA25
     *     The EMA25
     */
    public void setEMA25(String eMA25) {
        this.eMA25 = eMA25;
    }

    /**
     * 
     * @return
     *     The eMA5crossEMA10
     */
    public String getEMA5crossEMA10() {
        return eMA5crossEMA10;
    }

    /**
     * 
     * @param eMA5crossEMA10
     *     The EMA5crossEMA10
     */
    public void setEMA5crossEMA10(String eMA5crossEMA10) {
        this.eMA5crossEMA10 = eMA5crossEMA10;
    }

    /**
     * 
     * @return
     *     The eMA10crossEMA25
     */
    public String getEMA10crossEMA25() {
        return eMA10crossEMA25;
    }

    /**
     * 
     * @param eMA10crossEMA25
     *     The EMA10crossEMA25
     */
    public void setEMA10crossEMA25(String eMA10crossEMA25) {
        this.eMA10crossEMA25 = eMA10crossEMA25;
    }

    /**
     * 
     * @return
     *     The mACD12269
     */
    public String getMACD12269() {
        return mACD12269;
    }

    /**
     * 
     * @param mACD12269
     *     The MACD(12,26,9)
     */
    public void setMACD12269(String mACD12269) {
        this.mACD12269 = mACD12269;
    }

    /**
     * 
     * @return
     *     The rSI14
     */
    public String getRSI14() {
        return rSI14;
    }

    /**
     * 
     * @param rSI14
     *     The RSI(14)
     */
    public void setRSI14(String rSI14) {
        this.rSI14 = rSI14;
    }
}
