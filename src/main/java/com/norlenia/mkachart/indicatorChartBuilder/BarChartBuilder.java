/*
 * Turns an indicator model's numeric series into MPAndroidChart bar data, keeping bar entries and
 * per-bar colors in two parallel lists that persist across collectAndBuild calls on the same
 * instance. collectAndBuild picks plain or sign-colored binding from the chart type. Both binding
 * paths write through the replaceOrAdd helpers, so an index already present is overwritten rather
 * than duplicated. generateBarData then wraps whatever has accumulated into a single dataset.
 */
package com.norlenia.mkachart.indicatorChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.norlenia.mkachart.base.BaseMPChartView;
import com.norlenia.mkachart.model.IndicatorPanelChartModel;

import java.util.ArrayList;
import java.util.List;

public class BarChartBuilder {
    private String TAG = "BCBuilder";
    /**
     * Parallel to colors: position i holds the bar at x = i and the same position in colors holds
     * its fill, so the two lists are replaced together.
     */
    private ArrayList<BarEntry> entries = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<String> colorArray;

    public void collectAndBuild(IndicatorPanelChartModel model, List<String> colorResource) {
        // Color strings are looked up by the integer indexes in model.getColors(), so this palette
        // must be stored before either bind method runs; unknown chart types leave both lists
        // unchanged.
        this.colorArray = colorResource;
        int chartType = model.getChartType();
        switch (chartType) {
            case BaseMPChartView.BarCHART_key:
                bindBarData(model);
                break;
            case BaseMPChartView.BarWithNegativeNumCHART_key:
                bindNegativeBarData(model);
                break;
            default:
                break;
        }
    }

    /**
     * Always binds from index 0, overwriting the first series.size() bars and keeping any bars
     * beyond that. Values above zero take the first model color, and zero or below take the
     * second, e.g. 1.5 gets the positive color and 0 gets the negative one.
     */
    private void bindNegativeBarData(IndicatorPanelChartModel model) {
        List<Double> series = model.getSeries();
        int positiveColor = Color.parseColor(colorArray.get(model.getColors().get(0)));
        int negativeColor = Color.parseColor(colorArray.get(model.getColors().get(1)));
        int tempIndex = 0;
        float tempVal = 0f;
        for (int i = 0; i < series.size(); i++) {
            tempIndex = i;
            tempVal = Float.parseFloat(series.get(i).toString());
            replaceOrAddEntry(tempIndex, tempVal);
            if (tempVal > 0) {
                replaceOrAddColor(tempIndex, positiveColor);
            } else {
                replaceOrAddColor(tempIndex, negativeColor);
            }
        }
    }

    private void bindBarData(IndicatorPanelChartModel model) {
        List<Double> series = model.getSeries();
        int color = Color.parseColor(colorArray.get(model.getColors().get(0)));
        int bindRange = 0;
        // Aligns the series with the tail of the existing bars. With 10 entries and 4 values,
        // bindRange is 6 and bars 6 to 9 are overwritten. With 3 entries and 5 values, it is 0, so
        // bars 0 to 2 are overwritten and 3 to 4 appended.
        if (entries.isEmpty() || entries.size() < series.size()) {
            bindRange = 0;
        } else {
            bindRange = entries.size() - series.size();
        }
        for (int i = 0; i < series.size(); i++) {
            int bindIndex = i + bindRange;
            float value = Float.parseFloat(series.get(i).toString());
            replaceOrAddEntry(bindIndex, value);
            replaceOrAddColor(bindIndex, color);
        }
    }

    /**
     * @param index
     * @param color
     * @method : replaceOrAddColor
     * @description: 檢查colors的index是否存在，若存在進行移除後，加入colors
     */
    private void replaceOrAddColor(int index, int color) {
        // Removing and then inserting at the same index replaces the color in place; when index
        // equals size, the insert simply appends.
        if (colors.size() > index) {
            colors.remove(index);
        }
        colors.add(index, color);
    }

    /**
     * @param index
     * @param value
     * @method replaceOrAddEntry
     * @description 檢查entry的index是否存在，若存在進行移除後，加入entry
     */
    private void replaceOrAddEntry(int index, float value) {
        // The new entry's x value equals its list position, which keeps x and index in step for
        // the colors list.
        if (index >= 0)
            if (entries.size() > index) {
                entries.remove(index);
            }
        entries.add(index, new BarEntry(index, value));
    }

    /**
     * Builds a fresh dataset over the live entries and colors lists, on the right axis with value
     * labels off. The bar width of 0.6 is in x units, leaving a 0.4 gap between bars one unit
     * apart.
     */
    public BarData generateBarData() {
        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setColors(colors);
        barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.6f);

        return barData;
    }


}
