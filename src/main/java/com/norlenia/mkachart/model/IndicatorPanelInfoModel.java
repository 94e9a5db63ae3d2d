package com.norlenia.mkachart.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text line of an indicator panel: a label, its value and the colour of both, as an index
 * into the chart colour array. Missing keys fall back to "" and 0.
 */
public class IndicatorPanelInfoModel {

    String label;
    String value;
    int valueColor;

    public IndicatorPanelInfoModel(JSONObject jsObject) {
        label = jsObject.optString("Label");
        value = jsObject.optString("Value");
        valueColor = jsObject.optInt("ValueColor");
    }

    /**
     * One model per element, in order; null when the panel has no info list. An element that is
     * not an object throws JSONException.
     */
    public static List<IndicatorPanelInfoModel> buildListFromJSONObjact(JSONArray jsArray) throws JSONException {
        if (jsArray == null) return null;
        List<IndicatorPanelInfoModel> ds = new ArrayList<>();
        for (int i = 0; i < jsArray.length(); i++) {
            ds.add(new IndicatorPanelInfoModel(jsArray.getJSONObject(i)));
        }
        return ds;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getValueColor() {
        return valueColor;
    }
}
