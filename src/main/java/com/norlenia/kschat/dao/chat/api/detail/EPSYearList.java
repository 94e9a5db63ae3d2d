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
    String year;
    @SerializedName("Value")
    @Expose
    double value;

    /**
     * The year as text, for example "2023".
     */
    public String getYear() {
        return year;
    }

    public double getValue() {
        return value;
    }

}
