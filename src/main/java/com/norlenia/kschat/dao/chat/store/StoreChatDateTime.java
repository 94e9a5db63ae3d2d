/*
 * Holds a request time string and a reply time string for a chat exchange, marked @Parcel so its
 * wrapper class can move it through a Parcel.
 */
package com.norlenia.kschat.dao.chat.store;

import org.parceler.Parcel;

@Parcel
public class StoreChatDateTime {
    /**
     * Package-private so the wrapper in the same package reads and assigns these directly, without
     * the getters.
     */
    String requestDateTime, replyDateTime;

    /**
     * read builds instances through this no-argument constructor.
     */
    public StoreChatDateTime() {
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public String getReplyDateTime() {
        return replyDateTime;
    }

    public void setReplyDateTime(String replyDateTime) {
        this.replyDateTime = replyDateTime;
    }
}
