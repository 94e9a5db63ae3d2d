/*
 * Builds the main price line chart from the "OHLC" panel of a chart JSON response and sets up its
 * date axis, right price axis and tap marker. buildLineChartData and buildDateData both read the
 * same first OHLC series, taking column 4 as the plotted value and column 0 as the date. Entry x =
 * i therefore lines up with date i. initAxisAndMarker passes those dates, the stock's Period and
 * the x-axis spacing to AVAxAxisValueFormatter and AVAMarkerView. buildLineData wraps the entries
 * in one grey data set.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.util.formatter.AVAxAxisValueFormatter;
import com.norlenia.mkachart.util.marker.AVAMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPPriceChartDataBuilder {

    private String TAG = "MPPriceChartDataBuilder";

    /**
     * Set in the constructor, but initAxisAndMarker uses its own context argument, which shadows
     * this field.
     */
    private Context context;

    private YAxis.AxisDependency axisDependency = null;

    private boolean enableDisplayValue;

    /**
     * max is only ever raised, never reset. min is reset at the first point of each build.
     */
    private float max = 0, min = 0;

    public MPPriceChartDataBuilder(Context context){
        this.context = context;
    }

    public ArrayList<Entry> buildLineChartData(JSONObject stockData) {
        JSONArray jsonArray = getOHLCArrayFromChartData(stockData);
        ArrayList<Entry> values = new ArrayList<>();
        // An empty or missing OHLC series gives an empty list and leaves max and min unchanged.
        for(int index = 0; index < jsonArray.length(); index++) {
            float temp = (float) jsonArray.optJSONArray(index).optDouble(4);
            // max is not reset at index 0, so it keeps the larger of its prior value and the data.
            // From the initial 0, values -2 and -1 leave max at 0 while min becomes -2.
            if(max<temp){
                max = temp;
            }
            if(min>temp||index==0){
                min = temp;
            }
            values.add(new Entry(index, temp));
        }

        return values;
    }

    public ArrayList<Double> buildDateData(JSONObject stockData) {
        JSONArray jsonArray = getOHLCArrayFromChartData(stockData);
        ArrayList<Double> values = new ArrayList<>();
        for(int index = 0; index < jsonArray.length(); index++) {
            // Column 0 of each row, as a Double; a row without it gives NaN.
            values.add(jsonArray.optJSONArray(index).optDouble(0));
        }

        return values;
    }
    public String getPeriodArrayFromChartData(JSONObject stockData) {
        // Reads the Period of the first stock; optString gives an empty string when it is absent.
        return stockData.optJSONArray("StockList").optJSONObject(0).optString("Period");
    }

    private JSONArray getOHLCArrayFromChartData(JSONObject stockData) {
        JSONArray chartList = stockData.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
        // Only the first OHLC panel counts. With none, an empty array comes back and both builds
        // return empty lists.
        for(int index=0; index<chartList.length(); index++) {
            if(chartList.optJSONObject(index).optString("Panel").equals("OHLC")) {
                return chartList.optJSONObject(index).optJSONArray("Series");
            }
        }

        return new JSONArray();
    }


    public void initLineChart(LineChart mLineChart) {
        Description mDescription = mLineChart.getDescription();
        mDescription.setEnabled(false);
        // Unlike the indicator builders, this does not disable touch or drag, so taps can still
        // highlight points and show the marker.
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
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


    public void initLineDataSet(LineDataSet lineDataSet) {
        lineDataSet.setColor(Color.parseColor("#9B9B9B"));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setHighLightColor(Color.parseColor("#9B9B9B"));
        // Highlights draw only the vertical line, in the same grey as the price line.
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(0f);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
    }

    public void initAxisAndMarker(Context context, LineChart mLineChart, JSONObject stockList, JSONArray chartList,String sCode) {
        AVAxAxisValueFormatter xAxisFormatter = new AVAxAxisValueFormatter();
        // Re-scans stockList, which must be the same response used for the entries, so that date i
        // matches entry i.
        ArrayList<Double> xAxisValue = buildDateData(stockList);
        String period = getPeriodArrayFromChartData(stockList);
        // set x Axis
        if (xAxisValue.isEmpty()){
            return;
        }
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMax(0.55f);
        xAxis.setSpaceMin(0.55f);
        xAxis.setTextSize(11f);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels at least one index apart.
        xAxis .setGranularity(1);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));

        // This call must follow setSpaceMin and setSpaceMax, because it receives the values read
        // back from the axis.
        xAxisFormatter.initFormatter(stockList, period, xAxis, xAxisValue, xAxis.getSpaceMin(), xAxis.getSpaceMax());

        // set left axis
        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.setEnabled(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setGranularityEnabled(false);

        // draw right yAxis
        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // Dashed grid lines with 8-unit dashes, 8-unit gaps and phase 1. setSpaceBottom(30) leaves
        // 30 percent of the range below the lowest value.
        rightYAxis.enableGridDashedLine(8f,8f,1f);
        rightYAxis.setGridColor(Color.parseColor("#d9d9d9"));
        rightYAxis.setAxisLineColor(Color.parseColor("#9B9B9B"));
        rightYAxis.setSpaceBottom(30);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setGranularityEnabled(false);
        rightYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // min comes from the lowest value in buildLineChartData unless it is set directly.
                // With min 95, a label at 90 is blank while 100 prints "100", if
                // enableDisplayValue is true.
                if(getMin()> value){
                    return "";
                }
                if(!enableDisplayValue){
                    return "";
                }
                return DecimalFormat.getInstance().format(value);
            }
        });

        // The marker receives the same dates, period and x spacing as the axis formatter, plus
        // chartList and sCode.
        AVAMarkerView mv = new AVAMarkerView(context,period, R.layout.ava_marker_view,sCode,stockList,xAxisValue,chartList, xAxis.getSpaceMin(), xAxis.getSpaceMax());
        // Set the marker to the chart
        mLineChart.setMarker(mv);
        mLineChart.setDrawMarkers(true);
    }

    public LineData buildLineData(ArrayList<Entry> entries) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        if (axisDependency!=null){
            // When axisDependency is null, the data set keeps the library's axis setting.
            lineDataSet.setAxisDependency(axisDependency);
        }
        initLineDataSet(lineDataSet);
        dataSets.add(lineDataSet);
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
