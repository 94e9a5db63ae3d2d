package com.norlenia.kschat.dao.chat.api.howto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * The chat server's reply with the how-to keywords: the same envelope as StockData (error code,
 * success flag, message, login status) around the list of keywords and their pictures. It is
 * handed to the host app whole when the error code is negative.
 */
@Parcel
public class HowtoData {

    @Expose
    @SerializedName("ErrCode")
    int errCode;

    @Expose
    @SerializedName("Success")
    boolean success;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("LoginStatus")
    String loginStatus;

    @Expose
    @SerializedName("Data")
    List<KeyValue> data;

    public int getErrCode() {
        return errCode;
    }

    /**
     * Null when the reply carried no keyword list.
     */
    public List<KeyValue> getData() {
        return data;
    }
}
