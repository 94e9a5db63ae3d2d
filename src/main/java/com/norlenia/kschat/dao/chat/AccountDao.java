package com.norlenia.kschat.dao.chat;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

/**
 * The saved chat history of one member. Parceler reads and writes these fields directly, so they
 * stay non-private and the class keeps its no-argument constructor.
 */
@Parcel
public class AccountDao {
    String memberId;
    List<StockStateDao> chatHostory = new ArrayList<>();

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * The live list, or null when a null list was set or stored.
     */
    public List<StockStateDao> getChatHostory() {
        return chatHostory;
    }

    public void setChatHostory(List<StockStateDao> chatHostory) {
        this.chatHostory = chatHostory;
    }
}
