/*
 * Holds a MACD value and its signal as doubles, filled by Gson from "MACD" and "Signal" and
 * parceled by MACD12269$$Parcelable through the implicit no-arg constructor.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MACD12269 {

    @SerializedName("MACD")
    @Expose
    double mACD;
    @SerializedName("Signal")
    @Expose
    double signal;

    public double getMACD() {
        return mACD;
    }

    public void setMACD(double mACD) {
        this.mACD = mACD;
    }

    public double getSignal() {
        return signal;
    }

    public void setSignal(double signal) {
        this.signal = signal;
    }
}
