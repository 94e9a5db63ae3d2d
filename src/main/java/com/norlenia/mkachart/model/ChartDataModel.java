/*
 * Turns one JSON object's "Series" array into a list of OHLC rows, a matching list of chart
 * points, and running per-field minimum and maximum rows. buildArrayFromJSON walks the series
 * once. For each row it creates the model, derives one point from the field chosen by entryType,
 * then folds the row into the min/max trackers. The constructor sets name and entryType before
 * building, so points use the requested field.
 */
package com.norlenia.mkachart.model;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartDataModel {

    /**
     * Field selectors for entryType. COMPARE plots the percentage change of close against the
     * first row, not a raw price.
     */
    public static final int OPEN = 0;
    public static final int HIGH = 1;
    public static final int LOW = 2;
    public static final int CLOSE = 3;
    public static final int COMPARE = 4;

    private String name;
    private List<OHLCModel> ohlcModels = new ArrayList<>();
    private OHLCMaxModel maxValue = new OHLCMaxModel();
    private OHLCMinModel minValue = new OHLCMinModel();
    private String color;
    private int entryType = CLOSE;

    private List<Entry> entryList = new ArrayList<>();

    public ChartDataModel() {
    }

    public ChartDataModel(String name, JSONObject jsObject, JSONArray colorArray, int entryType) {
        this.name = name;
        this.entryType = entryType;
        // The object's "Color" integer is an index into colorArray. A missing key gives optInt's
        // 0, so the first color is used. An index past the end gives optString's empty string.
        // colorArray must not be null.
        color = colorArray.optString(jsObject.optInt("Color"));
        buildArrayFromJSON(jsObject);
    }

    public void buildArrayFromJSON(JSONObject jsObject) {
        if (jsObject == null) return;

        JSONArray jsArray = jsObject.optJSONArray("Series");
        // A missing or empty series leaves earlier rows, points and min/max values untouched.
        if (jsArray == null || jsArray.length() < 1) return;

        ohlcModels.clear();
        entryList.clear();

        for (int i = 0; i < jsArray.length(); i++) {
            // The row is added before buildEntryList runs, so for i = 0 the COMPARE baseline
            // ohlcModels.get(0) already exists and that first point is 0.
            ohlcModels.add(new OHLCModel(jsArray.optJSONArray(i)));
            buildEntryList(ohlcModels.get(i));
            updateMinMax(ohlcModels.get(i));
        }
    }

    private void buildEntryList(OHLCModel ohlcModel) {
        // An entryType outside 0 to 4 matches no case and adds no point, so entryList then stays
        // shorter than ohlcModels.
        switch (entryType) {
            case OPEN:
                entryList.add(new Entry(ohlcModel.getDate(), (float) ohlcModel.getOpen()));
                break;
            case HIGH:
                entryList.add(new Entry(ohlcModel.getDate(), (float) ohlcModel.getHigh()));
                break;
            case LOW:
                entryList.add(new Entry(ohlcModel.getDate(), (float) ohlcModel.getLow()));
                break;
            case CLOSE:
                entryList.add(new Entry(ohlcModel.getDate(), (float) ohlcModel.getClose()));
                break;
            case COMPARE:
                // Example: first close 50 and this close 55 give (55 - 50) / 50 * 100 = 10. A
                // first close of 0 makes the double division yield infinity or NaN.
                entryList.add(new Entry(ohlcModel.getDate(), (float) ((ohlcModel.getClose() - ohlcModels.get(0).getClose()) / ohlcModels.get(0).getClose() * 100.0)));
                break;
        }
    }

    private void updateMinMax(OHLCModel ohlcModel) {
        minValue.updateValue(ohlcModel);
        maxValue.updateValue(ohlcModel);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OHLCModel> getOhlcModels() {
        return ohlcModels;
    }

    public void setOhlcModels(List<OHLCModel> ohlcModels) {
        this.ohlcModels = ohlcModels;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Entry> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<Entry> entryList) {
        this.entryList = entryList;
    }
}
