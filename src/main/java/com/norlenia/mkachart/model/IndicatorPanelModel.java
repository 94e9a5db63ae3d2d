/*
 * Parses one indicator panel from JSON: scalar settings through opt lookups, then its chart list
 * and info list through the nested builders. buildListFromJSONObjact turns a JSON array of panel
 * objects into a list in input order. Each panel constructor hands its children to
 * IndicatorPanelChartModel and IndicatorPanelInfoModel.
 */
package com.norlenia.mkachart.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorPanelModel {

    private static final String TAG = "PMD";
    String name;
    String label;
    int panelType;
    boolean isNormalize;
    boolean isShowXAxis;
    int limit;
    List<IndicatorPanelInfoModel> InfoList;
    IndicatorPanelChartModel[] ChartList;

    public IndicatorPanelModel(JSONObject jsObject) {
        name = jsObject.optString("Name");
        label = jsObject.optString("Label");
        panelType = jsObject.optInt("PanelType");
        isNormalize = jsObject.optBoolean("IsNormalize");
        isShowXAxis = jsObject.optBoolean("IsShowXAxis");
        // Absent keys fall back to "" for strings, false for booleans and 0 for Limit.
        limit = jsObject.optInt("Limit");

        // Charts are built first. If their builder throws JSONException, InfoList is never
        // assigned and stays null, while the panel keeps its scalar values.
        try {
            ChartList = IndicatorPanelChartModel.buildListFromJSONObjact(jsObject.optJSONArray("ChartList"));
            InfoList = IndicatorPanelInfoModel.buildListFromJSONObjact(jsObject.optJSONArray("InfoList"));
        } catch (JSONException e) {
            // The exception is only printed, so construction still succeeds with partial data.
            e.printStackTrace();
        }
    }

    public static List<IndicatorPanelModel> buildListFromJSONObjact(JSONArray ja) throws JSONException {
        List<IndicatorPanelModel> ds = new ArrayList<>();

        // ja must not be null. Any element that is not an object throws JSONException out of this
        // method, and panels already built are discarded.
        for (int i = 0; i < ja.length(); i++) {
            ds.add(new IndicatorPanelModel(ja.getJSONObject(i)));
        }

        return ds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public boolean isNormalize() {
        return isNormalize;
    }

    public void setNormalize(boolean normalize) {
        isNormalize = normalize;
    }

    public boolean isShowXAxis() {
        return isShowXAxis;
    }

    public void setShowXAxis(boolean showXAxis) {
        isShowXAxis = showXAxis;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<IndicatorPanelInfoModel> getInfoList() {
        return InfoList;
    }

    public void setInfoList(List<IndicatorPanelInfoModel> infoList) {
        InfoList = infoList;
    }

    public IndicatorPanelChartModel[] getChartList() {
        return ChartList;
    }

    public void setChartList(IndicatorPanelChartModel[] chartList) {
        ChartList = chartList;
    }

    public static String getTAG() {
        return TAG;
    }
}
