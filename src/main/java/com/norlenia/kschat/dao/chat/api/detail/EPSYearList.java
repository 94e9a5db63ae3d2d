package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One yearly EPS value. Fields are package-private because the parcel wrapper accesses them
 * directly.
 */
@Parcel
public class EPSYearList {

    @SerializedName("Year")
    @Expose
    long year;
    @SerializedName("Value")
    @Expose
    double value;

    public long getYear() {
        return year;
    }

    public double getValue() {
        return value;
    }

}
