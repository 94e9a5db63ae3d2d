/*
 * Turns a stock chart JSON payload into RSI line data for an MPAndroidChart LineChart, plus two
 * flat reference lines at 30 and 70. buildLineChartData first scans StockList[0].ChartList for RSI
 * panel entries, recording the series, its start offset and the colours. It then returns the RSI
 * entries and stores the reference-line entries in fields. buildLineData must come after it,
 * because it reads those fields and colours to build three data sets. initLineChart, initLegend
 * and initAxis style the chart, and the axis label formatter reads min and enableDisplayValue each
 * time labels are drawn.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPRSIChartDataBuilder {

    /**
     * Colour strings looked up from unitDict during the scan; each is parsed with Color.parseColor
     * when buildLineData styles its data set.
     */
    private String rsiColor;
    private String color70, color30;
    private String TAG = "MPPriceChartDataBuilder";
    /**
     * X position where the RSI series starts; earlier x positions get reference-line points but no
     * RSI point.
     */
    private int entriesDateIndex = 0;
    private ArrayList<Entry> entries70, entries30;
    /**
     * While null, the data sets keep whatever axis the library assigns by default.
     */
    private YAxis.AxisDependency axisDependency = null;
    /**
     * False by default, so right-axis labels stay blank until setEnableDisplayValue(true) is
     * called.
     */
    private boolean enableDisplayValue;
    /**
     * Both start at 0, and max only ever rises across calls unless it is reset through setMax.
     */
    private float max=0, min=0;


    /**
     * Reference lines span every x from 0 to dataCount-1, while RSI points begin at
     * entriesDateIndex and read series index x minus that offset: with dataCount 5 and an offset
     * of 2, RSI entries sit at x 2, 3 and 4 and come from series indices 0, 1 and 2.
     */
    public ArrayList<Entry> buildLineChartData(JSONObject stockDict, int dataCount, JSONArray unitDict){

        JSONArray ritchDataArr =  getRSIArrayFromChartData(stockDict, unitDict);
        ArrayList<Entry> entries = new ArrayList<Entry>();
        entries30 = new ArrayList<Entry>();
        entries70 = new ArrayList<Entry>();
        for (int i = 0; i < dataCount; i++) {
            float xIndex = i;
            entries30.add(new Entry(xIndex, 30));
            entries70.add(new Entry(xIndex, 70));

            if (i >= entriesDateIndex) {

                // optDouble yields NaN for positions past the series end; NaN fails both
                // comparisons below, so it leaves max untouched and sets min only when it is the
                // first value.
                float val = (float) ritchDataArr.optDouble(i - entriesDateIndex);
                if (max < val) {
                    max = val;
                }
                // max carries over between calls. min is reseeded from the first RSI value of
                // each call.
                if (min > val || i == entriesDateIndex) {
                    min = val;
                }
                entries.add(new Entry(xIndex, val));
            }
        }
        return entries;
    }

    private JSONArray getRSIArrayFromChartData(JSONObject stockDict, JSONArray unitDict) {
       // Only the first StockList element is searched for chart entries.
       JSONArray chartListArr = stockDict.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
       // Stays empty when no RSI series entry exists, so every optDouble read on it then gives
       // NaN.
       JSONArray ritchDataArr = new JSONArray();
       for(int i=0 ; i<chartListArr.length() ; i++){
           if(chartListArr.optJSONObject(i).optString("Panel").equals("RSI")){
                if(chartListArr.optJSONObject(i).optString("Label").equals("30")){
                    // Color holds an index into unitDict, defaulting to 0, rather than a colour
                    // value itself.
                    color30 = unitDict.optString(chartListArr.optJSONObject(i).optInt("Color", 0));
                }else if(chartListArr.optJSONObject(i).optString("Label").equals("70")){
                    color70 = unitDict.optString(chartListArr.optJSONObject(i).optInt("Color", 0));
                }else{
                    // Any RSI entry not labelled 30 or 70 is taken as the series; if several
                    // exist, the last one in the list wins.
                    entriesDateIndex = chartListArr.optJSONObject(i).optInt("DateIndex");
                    ritchDataArr =  chartListArr.optJSONObject(i).optJSONArray("Series");
                    rsiColor = unitDict.optString(chartListArr.optJSONObject(i).optInt("Color", 0));
                }
            }
        }
        return ritchDataArr;
    }

    public void initLineChart(LineChart mLineChart) {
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
        mLineChart.getLegend().setEnabled(false);
    }

    public void initLineDataSet(LineDataSet dataSet){
        // Grey default for callers that have no colour of their own.
        initLineDataSet(dataSet, "#9B9B9B");
    }
    public void initLineDataSet(LineDataSet dataSet, String color){
        dataSet.setColor(Color.parseColor(color));
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1);
        dataSet.setHighLightColor(Color.BLACK);
        dataSet.setDrawCircleHole(false);
        // A text size of 0 keeps per-point value labels from showing.
        dataSet.setValueTextSize(0);
        dataSet.setDrawFilled(false);
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);
        dataSet.setFillColor(Color.BLACK);
    }

    public void initAxis(LineChart mLineChart) {
        XAxis xAxis = mLineChart.getXAxis();
        // 0.55 units of padding on each side keep the first and last points off the chart edges.
        xAxis.setSpaceMax(0.55f);
        xAxis.setSpaceMin(0.55f);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        YAxis leftAxis = mLineChart.getAxisLeft();
        // With the left axis off, the right axis alone carries the fixed 0 to 100 RSI scale set
        // below.
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setTextColor(Color.parseColor("#9B9B9B"));
        rightAxis.setAxisMaximum(100f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        // The formatter reads min at draw time, so it follows the latest buildLineChartData call:
        // with min 25, a tick at 20 is blank and a tick at 40 is shown if display is enabled.
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                //hide tick labels below the lowest RSI value
                if(getMin() > value){
                    return "";
                }
                if (!enableDisplayValue){
                    return "";
                }
                // Formatted with the default locale's number format.
                return  DecimalFormat.getInstance().format(value);
            }
        });
    }

    /**
     * Relies on buildLineChartData having run first, since that call fills entries30, entries70
     * and the three colours.
     */
    public LineData buildLineData(ArrayList<Entry>entries){

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet lineDataSet = new LineDataSet(entries, "");
        LineDataSet lineDataSet30 = new LineDataSet(entries30, "");
        LineDataSet lineDataSet70 = new LineDataSet(entries70, "");
        if (axisDependency != null){
            lineDataSet.setAxisDependency(axisDependency);
            lineDataSet30.setAxisDependency(axisDependency);
            lineDataSet70.setAxisDependency(axisDependency);
        }
        initLineDataSet(lineDataSet, rsiColor);
        initLineDataSet(lineDataSet30, color30);
        initLineDataSet(lineDataSet70, color70);
        // Data-set order is RSI, then 30, then 70.
        dataSets.add(lineDataSet);
        dataSets.add(lineDataSet30);
        dataSets.add(lineDataSet70);

        LineData lineData = new LineData(dataSets);

        return lineData;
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

    /**
     * Lets callers reset max before a new build, since buildLineChartData never lowers it.
     */
    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    /**
     * Overwritten by the next buildLineChartData as soon as it reaches its first RSI value.
     */
    public void setMin(float min) {
        this.min = min;
    }
}
