package com.norlenia.kschat.dao.chat.api.howto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One picture of a how-to answer: the image to show and, when set, the web page a tap opens
 * (empty for an image that opens full size).
 */
@Parcel
public class Value {

    @SerializedName("Img")
    @Expose
    String img;
    @SerializedName("Url")
    @Expose
    String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
