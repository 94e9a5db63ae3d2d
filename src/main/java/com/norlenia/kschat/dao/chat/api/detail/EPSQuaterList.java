/*
 * Holds one EPS value keyed by year and quarter number as longs. Gson reads it from JSON, and
 * EPSQuaterList$$Parcelable parcels it through its package-private fields and implicit no-arg
 * constructor.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class EPSQuaterList {

    @SerializedName("Quater")
    @Expose
    long quater;
    @SerializedName("Value")
    @Expose
    double value;
    @SerializedName("Year")
    @Expose
    long year;

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public long getQuater() {
        return quater;
    }

    public void setQuater(long quater) {
        this.quater = quater;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
