/*
 * Groups stock data with chat keyword and date-time state through plain getters and setters, and
 * is marked for Parceler so StockStateDao$$Parcelable can pass it inside an Android Parcel.
 */
package com.norlenia.kschat.dao.chat;

import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.store.StoreChatDateTime;
import com.norlenia.kschat.dao.chat.store.StoreChatKeyword;

import org.parceler.Parcel;

@Parcel
public class StockStateDao {
    /**
     * Package-private so the parcel helper in this package can read and assign these fields
     * directly.
     */
    StockData        stockData;
    StoreChatDateTime storeChatDateTime;
    StoreChatKeyword storeChatKeyword;

    public StockData getStockData() {
        return stockData;
    }

    public void setStockData(StockData stockData) {
        this.stockData = stockData;
    }

    public StoreChatDateTime getStoreChatDateTime() {
        return storeChatDateTime;
    }

    public void setStoreChatDateTime(StoreChatDateTime storeChatDateTime) {
        this.storeChatDateTime = storeChatDateTime;
    }

    public StoreChatKeyword getStoreChatKeyword() {
        return storeChatKeyword;
    }

    public void setStoreChatKeyword(StoreChatKeyword storeChatKeyword) {
        this.storeChatKeyword = storeChatKeyword;
    }
}
