/*
 * Holds one chart definition from an indicator panel's JSON. The constructor reads it once with
 * lenient opt lookups, so absent keys give defaults instead of exceptions. The static builder maps
 * a JSON array of such objects to an array of models in the same order. The three private helpers
 * convert JSON arrays into Java lists of doubles, strings and integers.
 */
package com.norlenia.mkachart.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorPanelChartModel {

    /**
     * Kept as whatever opt returned (array, object, string, number or null), with no conversion.
     */
    Object seriesXY;
    int chartType;
    int dashType;
    /**
     * Only XAxisLabels is read from JSON. The constructor replaces this empty list with the
     * helper's result, which is null when the key is absent. YAxisLabels stays an empty list
     * unless set.
     */
    List<String> XAxisLabels = new ArrayList<>();
    List<String> YAxisLabels = new ArrayList<>();
    List<Double> Series;
    JSONObject Data;
    List<Integer> Colors;

    public IndicatorPanelChartModel(JSONObject jsObject) {
        seriesXY = jsObject.opt("SeriesXY");
        chartType = jsObject.optInt("ChartType");
        dashType = jsObject.optInt("DashType");
        Series = buildDoubleSeries(jsObject.optJSONArray("Series"));
        XAxisLabels = buildStringSeries(jsObject.optJSONArray("XAxisLabels"));
        Data = jsObject.optJSONObject("Data");
        Colors = buildColorList(jsObject.optJSONArray("Colors"));
    }

    private List<Double> buildDoubleSeries(JSONArray jsArray) {
        // Each helper returns null, not an empty list, for a missing array, so callers of
        // getSeries, getXAxisLabels and getColors must handle null.
        if (jsArray == null) return null;
        List<Double> ds = new ArrayList<>();
        for (int i = 0; i < jsArray.length(); i++) {
            // A missing or non-numeric element becomes NaN, which keeps list positions aligned
            // with the JSON array.
            ds.add(jsArray.optDouble(i));
        }
        return ds;
    }

    private List<String> buildStringSeries(JSONArray jsArray) {
        if (jsArray == null) return null;
        List<String> ds = new ArrayList<>();
        for (int i = 0; i < jsArray.length(); i++) {
            ds.add(jsArray.optString(i));
        }
        return ds;
    }

    private List<Integer> buildColorList(JSONArray jsArray) {
        if (jsArray == null) return null;
        List<Integer> ds = new ArrayList<>();
        for (int i = 0; i < jsArray.length(); i++) {
            // Non-numeric elements become 0.
            ds.add(jsArray.optInt(i));
        }
        return ds;
    }

    public static IndicatorPanelChartModel[] buildListFromJSONObjact(JSONArray jsArray) throws JSONException {
        // jsArray must not be null. getJSONObject throws JSONException if any element is not an
        // object, so one bad entry fails the whole array.
        IndicatorPanelChartModel[] ds = new IndicatorPanelChartModel[jsArray.length()];

        for (int i = 0; i < jsArray.length(); i++) {
            ds[i] = new IndicatorPanelChartModel(jsArray.getJSONObject(i));
        }
        return ds;
    }

    public Object getSeriesXY() {
        return seriesXY;
    }

    public void setSeriesXY(Object seriesXY) {
        this.seriesXY = seriesXY;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public int getDashType() {
        return dashType;
    }

    public void setDashType(int dashType) {
        this.dashType = dashType;
    }

    public List<Double> getSeries() {
        return Series;
    }

    public void setSeries(List<Double> series) {
        Series = series;
    }

    public JSONObject getData() {
        return Data;
    }

    public void setData(JSONObject data) {
        Data = data;
    }

    public List<Integer> getColors() {
        return Colors;
    }

    public void setColors(List<Integer> colors) {
        Colors = colors;
    }

    public List<String> getXAxisLabels() {
        return XAxisLabels;
    }

    public void setXAxisLabels(List<String> XAxisLabels) {
        this.XAxisLabels = XAxisLabels;
    }

    public List<String> getYAxisLabels() {
        return YAxisLabels;
    }

    public void setYAxisLabels(List<String> YAxisLabels) {
        this.YAxisLabels = YAxisLabels;
    }
}
