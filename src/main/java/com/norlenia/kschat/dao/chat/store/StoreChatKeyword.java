/*
 * Groups the strings describing one chat keyword: the keyword, a temporary keyword, the keyword
 * within its symbol, and a stock symbol with its full name. It is marked @Parcel so its generated
 * wrapper can write these fields to a Parcel and rebuild them.
 */
package com.norlenia.kschat.dao.chat.store;

import org.parceler.Parcel;

@Parcel
public class StoreChatKeyword {
    /**
     * Package-private so the wrapper in this package can assign the fields directly during read.
     * All five start as null until set.
     */
    String symbol, stockFullname, keywordInSymbol, tempKeyword, keyword;

    /**
     * The wrapper's read creates an empty instance through this constructor and then fills the
     * fields.
     */
    public StoreChatKeyword() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTempKeyword() {
        return tempKeyword;
    }

    public void setTempKeyword(String tempKeyword) {
        this.tempKeyword = tempKeyword;
    }

    public String getKeywordInSymbol() {
        return keywordInSymbol;
    }

    public void setKeywordInSymbol(String keywordInSymbol) {
        this.keywordInSymbol = keywordInSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStockFullname() {
        return stockFullname;
    }

    public void setStockFullname(String stockFullname) {
        this.stockFullname = stockFullname;
    }
}
