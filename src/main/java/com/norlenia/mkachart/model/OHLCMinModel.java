/*
 * Running minimum of each OHLC field across the rows passed to updateValue.
 */
package com.norlenia.mkachart.model;

public class OHLCMinModel extends OHLCModel {
    public OHLCMinModel() {
        super(null);
        // -1 marks a value that has not been set yet
        close = -1;
        open = -1;
        high = -1;
        low = -1;
    }

    /**
     * Example: rows with close 12 and then 9 leave close at 9. The first row always replaces the
     * initial marker, and each field is tracked separately.
     */
    public void updateValue(OHLCModel ohlcModel) {
        if (close == -1 || close > ohlcModel.close) close = ohlcModel.close;
        if (open == -1 || open > ohlcModel.open) open = ohlcModel.open;
        if (high == -1 || high > ohlcModel.high) high = ohlcModel.high;
        if (low == -1 || low > ohlcModel.low) low = ohlcModel.low;
    }
}
