package com.norlenia.mkachart.model;

import org.json.JSONArray;

/**
 * One row of an OHLC series: [date, open, high, low, close], the date in epoch milliseconds. A
 * null row leaves every value 0; a missing value reads as NaN.
 */
public class OHLCModel {

    protected long date;
    protected double open;
    protected double high;
    protected double low;
    protected double close;

    public OHLCModel(JSONArray row) {
        if (row == null) return;
        date = (long) row.optDouble(0);
        open = row.optDouble(1);
        high = row.optDouble(2);
        low = row.optDouble(3);
        close = row.optDouble(4);
    }

    public long getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }
}
