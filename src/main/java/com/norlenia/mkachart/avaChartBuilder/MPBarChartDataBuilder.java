/*
 * Builds and styles a single bar chart from a JSON chart response. buildIndicatorChartData takes
 * the first value or volume series of the first stock, turns it into bar entries and records their
 * max and min. buildBarData wraps the entries in one data set, coloring each bar by whether it
 * falls below the one before it. The init methods set chart, legend, data set and axis options;
 * initAxis reads the recorded max, so it has to run after buildIndicatorChartData to get a real
 * top for the axis.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPBarChartDataBuilder {

    private String TAG = "MPPriceChartDataBuilder";
    /**
     * Starts at 0, so if every value is negative, max stays 0; min takes the first value and then
     * any smaller one.
     */
    private float max = 0;
    private float min;


    public ArrayList<BarEntry> buildIndicatorChartData(JSONObject chartData) {
        JSONArray chartArray = getIndicatorArrayFromChartData(chartData);
        ArrayList<BarEntry> entries = new ArrayList<>();
        // x is the position in the series, so the bars are spaced one unit apart starting at 0.
        for (int i = 0; i < chartArray.length(); i++) {
            float value = (float) chartArray.optDouble(i);
            if (max < value) {
                this.max = value;
            }
            // The i == 0 test seeds min with the first value, since the field would otherwise
            // start at 0.
            if (min > value || i == 0) {
                this.min = value;
            }
            entries.add(new BarEntry(i, value));
        }
        return entries;
    }

    private JSONArray getOHLCArrayFromChartData(JSONObject jsonObject) {
        JSONArray chartArray = jsonObject.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
        for (int i = 0; i < chartArray.length(); i++) {
            if (chartArray.optJSONObject(i).optString("Panel").equals("OHLC")) {
                return chartArray.optJSONObject(i).optJSONArray("Series");
            }
        }
        return new JSONArray();
    }

    private JSONArray getIndicatorArrayFromChartData(JSONObject jsonObject) {
        JSONArray stockList = jsonObject.optJSONArray("StockList");
        JSONArray chartArray = stockList.optJSONObject(0).optJSONArray("ChartList");
        // Only the first stock is searched, and the first panel whose name contains "Value" or
        // "Volume" wins; with none, the empty array gives no entries.
        for (int i = 0; i < chartArray.length(); i++) {
            String panelName = chartArray.optJSONObject(i).optString("Panel");
            if (panelName.contains("Value") || panelName.contains("Volume")) {
                return chartArray.optJSONObject(i).optJSONArray("Series");
            }
        }
        return new JSONArray();
    }

    public void initBarChart(BarChart barChart) {
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(false);
        barChart.setDragDecelerationFrictionCoef(0.9f);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setHighlightPerDragEnabled(true);
        barChart.setPinchZoom(true);
        barChart.setBackgroundColor(Color.TRANSPARENT);
    }

    public void initLegend(BarChart barChart) {
        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    public void initBarDataSet(BarDataSet barDataSet) {
        barDataSet.setValueTextSize(0f);
        barDataSet.setFormSize(15.f);
    }

    public void initBarDataSet(BarDataSet barDataSet, List<Integer> color) {
        // An empty color list would leave the set without colors, so a single black is used
        // instead; the shared options are then applied by the one-argument overload.
        if (color.size() == 0) {
            barDataSet.setColor(Color.BLACK);
        } else {
            barDataSet.setColors(color);
        }
        initBarDataSet(barDataSet);
    }

    public void initAxis(BarChart barChart, JSONObject indicatorObj) {
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = barChart.getAxisRight();
        // The right axis runs from 0 to the recorded max and labels only the 0 tick, with "0B";
        // every other tick gets an empty string.
        rightAxis.setTextColor(Color.parseColor("#9B9B9B"));
        rightAxis.setAxisMaximum(getMax());
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                if (value == 0f) {
                    return "0B";
                } else {
                    return "";
                }
            }
        });
    }


    public BarData buildBarData(ArrayList<BarEntry> entries) {
        BarDataSet set = new BarDataSet(entries, "Y");
        // The axis side is set only when setAxisDependency was called; otherwise the library
        // default is kept.
        if (axisDependency != null) {
            set.setAxisDependency(axisDependency);
        }
        initBarDataSet(set, genColorList(entries));
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        // Bar width is in x units, so with entries one unit apart each bar fills 0.4 of its slot
        // and leaves a gap of 0.6.
        data.setBarWidth(0.4f);
        return data;
    }


    private List<Integer> genColorList(ArrayList<BarEntry> entries) {
        List<Integer> colors = new ArrayList<>();
        // Each bar is compared with the one before it, and the first with 0. Values 5, 3, 3, -1
        // give green, red, green, red, because an equal value does not count as falling.
        float lastY = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float currentY = entries.get(i).getY();
            if (currentY < lastY) {
                colors.add(Color.parseColor("#DC143C"));
            } else {
                colors.add(Color.parseColor("#2E8B57"));
            }
            lastY = currentY;
        }
        return colors;
    }

    private YAxis.AxisDependency axisDependency = null;

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }
}
