package com.norlenia.kschat.dao.auto_suggestion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A stock of the chat's local stock table, read with Gson from the table's JSON rows: its id,
 * symbol and full name.
 */
@Parcel
public class StockName {

    @SerializedName("Id")
    @Expose
    String id;
    @SerializedName("Name")
    @Expose
    String name;
    @SerializedName("FullName")
    @Expose
    String fullname;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullname() {
        return fullname;
    }
}
