/*
 * Pairs a how-to keyword with a list of Value items, marked @Parcel so its generated wrapper can
 * carry both through a Parcel.
 */
package com.norlenia.kschat.dao.chat.store;

import com.norlenia.kschat.dao.chat.api.howto.Value;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class StoreHowto {
    String howtoKeyword;
    /**
     * May be null. The wrapper keeps null and empty apart, and on reading it always supplies an
     * ArrayList when the list is not null.
     */
    List<Value> howtoValues;

    /**
     * The wrapper's read uses this constructor before it fills the fields.
     */
    public StoreHowto() {
    }

    public String getHowtoKeyword() {
        return howtoKeyword;
    }

    public void setHowtoKeyword(String howtoKeyword) {
        this.howtoKeyword = howtoKeyword;
    }

    public List<Value> getHowtoValues() {
        return howtoValues;
    }

    public void setHowtoValues(List<Value> howtoValues) {
        this.howtoValues = howtoValues;
    }
}
