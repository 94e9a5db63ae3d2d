/*
 * Running maximum of each OHLC field across the rows passed to updateValue.
 */
package com.norlenia.mkachart.model;

public class OHLCMaxModel extends OHLCModel {

    public OHLCMaxModel() {
        super(null);
    }


    /**
     * Each field is compared on its own, so the result can mix fields taken from different rows.
     */
    public void updateValue(OHLCModel ohlcModel) {
        if (close < ohlcModel.close) close = ohlcModel.close;
        if (open < ohlcModel.open) open = ohlcModel.open;
        if (high < ohlcModel.high) high = ohlcModel.high;
        if (low < ohlcModel.low) low = ohlcModel.low;
    }
}
