/*
 * Produces one formatted scan value and one color string for a stock, stored in a two-slot map
 * under the key and value constants. Every chart type takes the same path. collectAndBuild sets
 * stockId before the lookup needs it, and each call overwrites both slots.
 */
package com.norlenia.mkachart.indicatorChartBuilder;

import com.norlenia.mkachart.manager.ScanValueManager;
import com.norlenia.mkachart.model.IndicatorPanelChartModel;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherBuilder {
    public final static int key = 181, value = 818;

    private Map<Integer, String> mapData = new HashMap<>();
    private List<String> colorArray = null;
    private int stockId;
    private final DecimalFormat formatter = new DecimalFormat("#,##0.00");

    public void collectAndBuild(IndicatorPanelChartModel model, List<String> colorResource, int targetSId) {
        colorArray = colorResource;
        stockId = targetSId;
        switch (model.getChartType()) {
            default:
                buildMarketCapData(model);
                break;
        }

    }


    private void buildMarketCapData(IndicatorPanelChartModel mdl) {
        mapData.put(key, findValueDisplay(mdl.getData()));
        // The map stores the palette string itself, not a parsed color.
        mapData.put(value, colorArray.get(mdl.getColors().get(0)));
    }

    /**
     * Reads the field name from the model's data and finds the stock's row in ScanValueManager,
     * returning an empty string if the stock is absent. Otherwise it formats that row of the named
     * column with grouping and two decimals, e.g. 1234567.891 becomes "1,234,567.89".
     */
    private String findValueDisplay(JSONObject data) {
        String fieldName = data.optString("ScanResultFieldName");
        int scanListIndex = ScanValueManager.getInstance().getItemIndex(stockId);
        if (scanListIndex < 0){
            return "";
        }
        JSONArray currentField = ScanValueManager.getInstance().getJSONArrayValueFromKey(fieldName);
        double tempValue = currentField.optDouble(scanListIndex);
        return formatter.format(tempValue);
    }


    /**
     * Returns the live map, so later collectAndBuild calls change what callers already hold.
     */
    public Map<Integer, String> generateMapData() {
        return mapData;
    }
}
