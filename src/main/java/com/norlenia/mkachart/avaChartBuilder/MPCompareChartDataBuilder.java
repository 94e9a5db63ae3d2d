/*
 * Builds a comparison line chart with one line per stock from a JSON chart response.
 * buildLineChartData appends one ChartDataModel per stock, taken from its OHLC panel.
 * initAxisAndMarker styles the axes and hands the same model list to the x axis formatter and the
 * marker, and buildLineData turns each model that has entries into a colored line. The list is
 * never cleared, so each buildLineChartData call adds to the stocks from earlier calls.
 */
package com.norlenia.mkachart.avaChartBuilder;

import android.content.Context;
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
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.model.ChartDataModel;
import com.norlenia.mkachart.util.formatter.AVAxAxisValueFormatter;
import com.norlenia.mkachart.util.marker.CompareMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPCompareChartDataBuilder {
    /**
     * Filled by buildLineChartData and read by buildLineData, the x axis formatter and the marker;
     * it only grows.
     */
    List<ChartDataModel> chartDataModels = new ArrayList<>();
    /**
     * Read each time a right axis label is formatted, so changing it affects the next redraw
     * without rebuilding the axis.
     */
    private boolean enableDisplayValue;

    public void buildLineChartData(JSONObject orgChartData, JSONArray args) {
        JSONArray stockList = orgChartData.optJSONArray("StockList");
        for (int i = 0; i < stockList.length(); i++) {
            // args is passed on to each model along with the stock's OHLC panel, and the order of
            // stocks in StockList becomes the order of the lines.
            chartDataModels.add(getOHLCArrayFromChartData(stockList.optJSONObject(i), args));
        }
    }

    public void initLineChart(LineChart lineChart) {
        lineChart.getDescription().setEnabled(false);
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
    }

    public void initLegend(LineChart lineChart) {
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * colorHex must be a string Color.parseColor accepts, such as "#RRGGBB", since parseColor
     * throws for anything else; a text size of 0 hides the value labels.
     */
    public void initLineDataSet(LineDataSet lineDataSet, String colorHex) {
        lineDataSet.setColor(Color.parseColor(colorHex));
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setHighLightColor(Color.parseColor("#9B9B9B"));
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(0f);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        lineDataSet.setFillColor(Color.parseColor("#9B9B9B"));
    }

    public void initAxisAndMarker(Context context, LineChart lineChart, JSONObject periodObj) {
        AVAxAxisValueFormatter avaxAxisValueFormatter = new AVAxAxisValueFormatter();
        // The period is read only from the first stock of periodObj, and is passed together with
        // the x axis and the models to the formatter.
        String periodChar = getPeriodArrayFromChartData(periodObj);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMax(0.55f);
        xAxis.setSpaceMin(0.55f);
        xAxis.setTextSize(11);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        avaxAxisValueFormatter.initFormatter(periodChar, xAxis, chartDataModels);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setTextColor(Color.parseColor("#9B9B9B"));
        // Dashed grid lines, 8 units on and 8 off, are drawn from the right axis; the left axis is
        // turned off, so all values are read against the right one.
        rightAxis.enableGridDashedLine(8f, 8f, 1f);
        rightAxis.setAxisLineColor(Color.parseColor("#9B9B9B"));
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.parseColor("#d9d9d9"));
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);

        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (!enableDisplayValue) {
                    return "";
                } else {
                    // Uses the default locale's number format, so the grouping and decimal marks
                    // follow the device settings.
                    return DecimalFormat.getInstance().format(value);
                }
            }
        });

        CompareMarkerView mv = new CompareMarkerView(context, R.layout.ava_marker_view, chartDataModels);
        lineChart.setMarker(mv);
        lineChart.setDrawMarkers(true);
    }

    public LineData buildLineData() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < chartDataModels.size(); i++) {
            // Stocks whose model has no entries are left out, so there can be fewer lines than
            // stocks.
            if (chartDataModels.get(i).getEntryList().size() >= 1) {
                LineDataSet set = new LineDataSet(chartDataModels.get(i).getEntryList(), chartDataModels.get(i).getName());
                if (axisDependency != null) {
                    set.setAxisDependency(axisDependency);
                }
                initLineDataSet(set, chartDataModels.get(i).getColor());
                dataSets.add(set);
            }
        }
        return new LineData(dataSets);
    }

    public String getPeriodArrayFromChartData(JSONObject periodObj) {
        JSONArray chartArray = periodObj.optJSONArray("StockList");
        JSONObject stockObj = chartArray.optJSONObject(0);
        return stockObj.optString("Period");
    }

    private ChartDataModel getOHLCArrayFromChartData(JSONObject orgChartData, JSONArray args) {
        JSONArray chartArray = orgChartData.optJSONArray("ChartList");
        String stockName = orgChartData.optString("Stock");
        // The first panel named exactly "OHLC" is used; with none, the stock gets a model built by
        // the no-argument constructor.
        for (int i = 0; i < chartArray.length(); i++) {
            if (chartArray.optJSONObject(i).optString("Panel").equals("OHLC")) {
                return new ChartDataModel(stockName, chartArray.optJSONObject(i), args, ChartDataModel.COMPARE);
            }
        }
        return new ChartDataModel();
    }


    /**
     * Left null unless set; once set, every line is bound to the chosen side.
     */
    private YAxis.AxisDependency axisDependency = null;

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setEnableDisplayValue(boolean enableDisplayValue) {
        this.enableDisplayValue = enableDisplayValue;
    }

    private float max = 0f;
    private float min = 0f;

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
