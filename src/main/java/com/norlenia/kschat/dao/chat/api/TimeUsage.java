/*
 * Holds a time figure in milliseconds with a text form, filled by Gson from "TotalMilliseconds"
 * and "Text" and parceled by TimeUsage$$Parcelable.
 */
package com.norlenia.kschat.dao.chat.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * TimeUsage$$Parcelable.read builds instances with the implicit no-arg constructor and fills the
 * package-private fields directly.
 */
@Parcel
public class TimeUsage {

    @SerializedName("Text")
    @Expose
    String text;
    @SerializedName("TotalMilliseconds")
    @Expose
    double totalMilliseconds;

    public double getTotalMilliseconds() {
        return totalMilliseconds;
    }

    public void setTotalMilliseconds(double totalMilliseconds) {
        this.totalMilliseconds = totalMilliseconds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
