/*
 * Builds an NVDR panel chart from a chart JSON response: a cumulative buy-minus-sell line plus any
 * other series in the NVDR panel. getNVDRArrayFromChartData scans StockList[0].ChartList. It keeps
 * the "NVDR Buy" and "NVDR Sell" series for the running total and appends every other NVDR-panel
 * series to resultSet with its color and DateIndex. buildLineChartData turns the total into
 * entries, tracks max and min, and hands the extra series to buildEntriesForEach. buildLineData
 * makes the first data set from the returned entries in the accent color and then appends one data
 * set per extra series.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norlenia.mkachart.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPNVDRChartDataBuilder extends MPBaseChartDataBuilder {

    private String TAG = "MPPriceChartDataBuilder";

    /**
     * Extra NVDR series in the order found; position i lines up with entriesColor i. Each scan
     * appends to it and nothing here clears it.
     */
    private List<JSONArray> resultSet = new ArrayList<>();

    private YAxis.AxisDependency axisDependency = null;

    /**
     * Resolved once from R.color.colorAccent in the constructor and used only for the
     * running-total line.
     */
    private int nvdrColor;

    private boolean enableDisplayValue;

    /**
     * Recomputed from the running total by each buildLineChartData call that makes at least one
     * point; min also sets the right-axis label cutoff.
     */
    private float max = 0, min = 0;

    public MPNVDRChartDataBuilder(Context mContext){
        nvdrColor = mContext.getResources().getColor(R.color.colorAccent);
    }

    public ArrayList<Entry> buildLineChartData(JSONObject stockList,int iChartRange,JSONArray colors) {
        // Besides returning the total, this call fills resultSet, entriesColor and
        // entriesDateIndex, which the loop at the end of this method reads.
        JSONArray jsonArray = getNVDRArrayFromChartData(stockList, colors);
        ArrayList<Entry> values = new ArrayList<>();
        listEntriesArray = new ArrayList<>();
        // iChartRange, not the series length, sets the point count. With a 3-value total and
        // iChartRange 5, indexes 3 and 4 become NaN entries. With iChartRange 0, no entry is made
        // and max and min keep their earlier values.
        for(int index = 0; index < iChartRange; index++) {
            // Positions past the end read as NaN, optDouble's default. NaN fails both comparisons
            // below, except at index 0, where it still becomes max and min.
            float temp = (float) jsonArray.optDouble(index);
            // max and min are both reset at index 0. For values -5 and -3, max becomes -3 while
            // min becomes -5.
            if(max<temp||index==0){
                max = temp;
            }
            if(min>temp||index==0){
                min = temp;
            }
            values.add(new Entry(index, temp));
        }
        listEntriesArray = new ArrayList<>();
        // Iterates by the number of colors and relies on resultSet having one series per color, in
        // the same order.
        for(int index = 0; index < entriesColor.size(); index++) {
            buildEntriesForEach(index, resultSet.get(index));
        }
        return values;
    }


    private JSONArray getNVDRArrayFromChartData(JSONObject stockData, JSONArray colors) {
        // Expects StockList to hold at least one stock with a ChartList; only the first stock is
        // read.
        JSONArray chartList = stockData.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
        // Both start empty, so if a label is absent the running total has length zero.
        JSONArray nvdrBuy = new JSONArray();
        JSONArray nvdrSell = new JSONArray();
        for(int index=0; index<chartList.length(); index++) {
            if(chartList.optJSONObject(index).optString("Panel").equals("NVDR")){
                // Labels must match exactly. A later Buy or Sell entry replaces an earlier one.
                if(chartList.optJSONObject(index).optString("Label").equals("NVDR Buy")){
                    nvdrBuy = chartList.optJSONObject(index).optJSONArray("Series");
                }else if(chartList.optJSONObject(index).optString("Label").equals("NVDR Sell")){
                    nvdrSell = chartList.optJSONObject(index).optJSONArray("Series");
                }else {
                    // Color is an index into the caller's colors array, 0 when absent; it must
                    // resolve to a string Color.parseColor accepts.
                    entriesColor.add(colors.optString(chartList.optJSONObject(index).optInt("Color", 0)));
                    resultSet.add(chartList.optJSONObject(index).optJSONArray("Series"));
                    entriesDateIndex.add(chartList.optJSONObject(index).optInt("DateIndex"));
                }

            }

        }
        // JSONArray.put(double) throws JSONException for NaN or infinite values. One unreadable
        // amount therefore turns the whole result into an empty array, which buildLineChartData
        // then reads as NaN at every index.
        try {
            return buildJSONArrayResult(nvdrBuy,nvdrSell);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    // Running total of buy minus sell volume
    private JSONArray buildJSONArrayResult(JSONArray nvdrBuy, JSONArray nvdrSell) throws JSONException {
        JSONArray index = new JSONArray();
        // Only the shorter series' length is summed, so unmatched trailing rows are dropped. Each
        // row is an array whose element 1 is the amount: buy 10 and 5 with sell 4 and 8 gives 6,
        // then 3.
        int sizeOfSeries = nvdrBuy.length()<nvdrSell.length()?nvdrBuy.length():nvdrSell.length();
        double tmp = 0;
        for (int i = 0; i < sizeOfSeries; i++) {
            // A missing element 1 reads as NaN, which makes this total and every later one NaN.
            tmp = tmp + nvdrBuy.optJSONArray(i).optDouble(1) + nvdrSell.optJSONArray(i).optDouble(1) * -1;
            index.put(tmp);
        }
        return index;
    }


    public void initLineChart(LineChart mLineChart) {
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
        // Touch, drag, scaling and zoom are all off, so the chart only displays data.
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


    public void initLineDataSet(LineDataSet lineDataSet, String strColor) {
        // strColor must be a string Color.parseColor accepts; otherwise it throws
        // IllegalArgumentException.
        initLineDataSet(lineDataSet, Color.parseColor(strColor));
    }

    public void initLineDataSet(LineDataSet lineDataSet, int color) {
        lineDataSet.setColor(color);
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
        // The layout matches MPMACDChartDataBuilder.initAxis, except that no x-axis minimum is set
        // here.
        xAxis.setSpaceMax(0.55f);
        xAxis.setSpaceMin(0.55f);
        xAxis.setTextSize(11f);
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
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setGranularityEnabled(false);
        rightYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // min is the lowest running-total point, so only axis values below the plotted
                // data are blank. With min -120, a label at -150 is blank and one at -100 prints
                // "-100", provided enableDisplayValue is true.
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

    public ArrayList<ILineDataSet> buildAnotherLineData(ArrayList<ILineDataSet> dataSets) {
        // Returns null when there are fewer colors than extra entry lists, because data set i
        // takes entriesColor.get(i).
        if(entriesColor.size() < listEntriesArray.size()){
            return null;
        }
        for (int index=0; index<listEntriesArray.size();index++){
            // New sets are added after whatever dataSets already holds, so the running-total line
            // stays first.
            LineDataSet lineDataSet = new LineDataSet(listEntriesArray.get(index), "");
            if (axisDependency!=null){
                lineDataSet.setAxisDependency(axisDependency);
            }
            initLineDataSet(lineDataSet, entriesColor.get(index));
            dataSets.add(lineDataSet);
        }

        return dataSets;
    }

    public LineData buildLineData(ArrayList<Entry> entries) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        if (axisDependency!=null){
            lineDataSet.setAxisDependency(axisDependency);
        }
        initLineDataSet(lineDataSet, nvdrColor);
        dataSets.add(lineDataSet);
        // This is the same list with the extra series added, or null when colors are short.
        dataSets = buildAnotherLineData(dataSets);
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
