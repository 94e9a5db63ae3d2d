/*
 * Holds a chart's data string, its parameter list and its style object, each null until its setter
 * runs, and builds a fixed map of chart types.
 */
package com.norlenia.mkachart.viewModel;

import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.MKAChartStyleModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullChartWebViewModel {

    private String chartData = null;
    private List<MKAChartParamsModel> chartParams = null;
    private MKAChartStyleModel chartStyle = null;

    /**
     * Builds a new map on every call, so a caller that changes it does not affect later calls;
     * Volume and OHLC map to true and OHLCArea to false.
     */
    public Map<String, Object> getChartList() {
        Map<String, Object> pChartType = new HashMap<String, Object>();
        pChartType.put("Volume", true);
        pChartType.put("OHLCArea", false);
        pChartType.put("OHLC", true);
        return pChartType;
    }

    public String getChartData() {
        return chartData;
    }

    public void setChartData(String chartData) { this.chartData = chartData; }

    public List<MKAChartParamsModel> getChartParams() { return chartParams; }

    public void setChartParams(List<MKAChartParamsModel> chartParams) {
        this.chartParams = chartParams;
    }

    public MKAChartStyleModel getChartStyle() {
        return chartStyle;
    }

    public void setChartStyle(MKAChartStyleModel chartStyle) {
        this.chartStyle = chartStyle;
    }
}
