package com.norlenia.kschat.dao.chat.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One reply of the chat server: the envelope (error code, success flag, message and, when the
 * session is gone, the login status) around its Data. A negative error code is an error that the
 * chat hands to the host app whole, as JSON, so the envelope keeps the keys the host reads.
 */
@Parcel
public class StockData {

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
    Data data;

    @Expose
    @SerializedName("TimeUsage")
    TimeUsage timeUsage;

    /**
     * The error code (named like a flag, but it returns the code itself).
     */
    public int isErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
