package com.norlenia.kschat.dao.chat.api.howto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

/**
 * A how-to keyword of the chat menu and the pictures that answer it.
 */
@Parcel
public class KeyValue {

    @SerializedName("Key")
    @Expose
    String key;
    /**
     * Starts empty, but an explicit JSON null or a parcel holding a null list makes it null.
     */
    @SerializedName("Value")
    @Expose
    List<Value> value = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public List<Value> getValue() {
        return value;
    }
}
