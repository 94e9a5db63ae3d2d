/*
 * Turns the MACD panels of a chart JSON response into MPAndroidChart line data and styles a static
 * line chart for them. buildLineChartData must run first. It scans StockList[0].ChartList for
 * entries whose Panel is "MACD" and appends each one's color, series and DateIndex to lists
 * inherited from the base builder. It then passes each series with its index to
 * buildEntriesForEach. buildLineData reads the resulting entry lists from listEntriesArray and
 * pairs list i with color i, giving one data set per MACD line.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPMACDChartDataBuilder extends MPBaseChartDataBuilder {

    /**
     * When null, buildLineData leaves each data set's axis dependency as the library sets it.
     */
    private YAxis.AxisDependency axisDependency = null;

    /**
     * Starts false, so the right axis shows no labels until setEnableDisplayValue(true) is called.
     */
    private boolean enableDisplayValue;

    /**
     * Nothing in this class computes these from the MACD data, so both stay 0 unless set; only min
     * is read, by the right-axis formatter.
     */
    private float max = 0, min = 0;

    public void buildLineChartData(JSONObject stockList, JSONArray colors) {
        // Colors, series and date indexes are appended in the same order, so entriesColor position
        // i matches jsonArrays.get(i).
        List<JSONArray> jsonArrays = getMACDArrayFromChartData(stockList, colors);
        // Only the entry lists are replaced here; entriesColor and entriesDateIndex are appended
        // to, not cleared.
        listEntriesArray = new ArrayList<>();
        for(int index = 0; index < entriesColor.size(); index++) {
            buildEntriesForEach(index, jsonArrays.get(index));
        }
    }

    private List<JSONArray> getMACDArrayFromChartData(JSONObject stockData, JSONArray colors) {
        // Expects StockList to hold at least one stock with a ChartList; only the first stock is
        // read.
        JSONArray chartList = stockData.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
        List<JSONArray> result = new ArrayList<>();
        for(int index=0; index<chartList.length(); index++) {
            if(chartList.optJSONObject(index).optString("Panel").equals("MACD")) {
                // Color is an index into the caller's colors array, 0 when absent. An index past
                // its end yields optString's empty string, which Color.parseColor later rejects
                // with IllegalArgumentException.
                entriesColor.add(colors.optString(chartList.optJSONObject(index).optInt("Color", 0)));
                result.add(chartList.optJSONObject(index).optJSONArray("Series"));
                entriesDateIndex.add(chartList.optJSONObject(index).optInt("DateIndex"));
            }
        }
        return result;
    }

    public void initLineChart(LineChart mLineChart) {
        // Touch, drag, scaling and zoom are all off, so the chart only displays data.
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
        mLineChart.setTouchEnabled(false);
        mLineChart.setDragEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.setBackgroundColor(Color.TRANSPARENT);
    }

    public void initLegend(LineChart mLineChart) {
        Legend mLegend = mLineChart.getLegend();
        mLegend.setEnabled(false);
    }

    public void initLineDataSet(LineDataSet lineDataSet, String sColor) {
        // sColor must be a string Color.parseColor accepts, such as "#RRGGBB". A value text size
        // of 0 keeps per-point values from showing.
        lineDataSet.setColor(Color.parseColor(sColor));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setHighLightColor(Color.BLACK);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(0f);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        lineDataSet.setFillColor(Color.BLACK);
    }

    public void initAxis(LineChart mLineChart) {

        // set x Axis
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setSpaceMax(0.55f);
        xAxis.setSpaceMin(0.55f);
        xAxis.setTextSize(11f);
        // The x-axis keeps its spacing but draws transparent labels, and it is fixed to start at
        // 0.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);


        // set left axis
        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.setEnabled(false);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setGranularityEnabled(true);

        // draw right yAxis
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setTextColor(Color.parseColor("#9B9B9B"));
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setGranularityEnabled(false);
        rightYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The min check runs first. With min left at 0, a label at -0.5 is blank, while
                // 1.25 prints as "1.25" in the default locale, but only if enableDisplayValue is
                // true.
                if(getMin()> value){
                    return "";
                }
                if(!enableDisplayValue){
                    return "";
                }
                return DecimalFormat.getInstance().format(value);
            }
        });
    }

    public LineData buildLineData() {
        // Returns null when there are fewer colors than entry lists, because data set i takes
        // entriesColor.get(i).
        if(entriesColor.size() < listEntriesArray.size()){
            return null;
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int index=0; index<listEntriesArray.size();index++){
            // Labels are empty; initLegend disables the legend.
            LineDataSet lineDataSet = new LineDataSet(listEntriesArray.get(index), "");
            if (axisDependency!=null){
                lineDataSet.setAxisDependency(axisDependency);
            }
            initLineDataSet(lineDataSet, entriesColor.get(index));
            dataSets.add(lineDataSet);
        }
        return new LineData(dataSets);
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setEnableDisplayValue(boolean enableDisplayValue) {
        this.enableDisplayValue = enableDisplayValue;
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
