package com.norlenia.mkachart.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A chart data reply. Each StockList entry is one stock's chart data (Stock, Period and its
 * ChartList panels), kept as Gson read it so that it can be written back to JSON unchanged for
 * the chart builders and the chart page.
 */
public class ResponseModel<T> {

    @SerializedName("StockList")
    private List<T> stockList;

    public List<T> getStockList() {
        return stockList;
    }
}
