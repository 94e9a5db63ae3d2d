/*
 * Carries a menu keyword, the same keyword without its symbol, and an int position, marked @Parcel
 * so its generated wrapper can move it through a Parcel.
 */
package com.norlenia.kschat.dao.eventbus_dao;

import org.parceler.Parcel;

@Parcel
public class MenuKeywordDao {
    /**
     * Package-private so the wrapper in this package reads and assigns these fields directly.
     */
    String keyword, keywordWithoutSymbol;
    /**
     * Defaults to 0 until set. It is written to and read from the Parcel as a plain int.
     */
    int position;

    /**
     * The wrapper's read creates an empty instance through this constructor before it fills the
     * fields.
     */
    public MenuKeywordDao() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeywordWithoutSymbol() {
        return keywordWithoutSymbol;
    }

    public void setKeywordWithoutSymbol(String keywordWithoutSymbol) {
        this.keywordWithoutSymbol = keywordWithoutSymbol;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
