/*
 * Holds a recommendation text and a target price read from JSON by Gson under the keys "Recommend"
 * and "TargetPrice". A missing key leaves null or 0.0, and Recommend$$Parcelable reads and writes
 * the fields directly.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Recommend {
    @SerializedName("Recommend")
    @Expose
    String recommend;
    @SerializedName("TargetPrice")
    @Expose
    double targetPrice;

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public double getTargetPrice() {
        return targetPrice;
    }

    public void setTargetPrice(double targetPrice) {
        this.targetPrice = targetPrice;
    }
}
