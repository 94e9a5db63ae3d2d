/*
 * Turns a set of indicator chart models into chart data off the main thread. doInBackground sorts
 * each model by chart type into one shared builder per family (line, bar, pie, other), then merges
 * the line and bar results into a CombinedData. Pie and other results go straight to the callback
 * from the worker thread. onPostExecute then passes the CombinedData to onBuildSuccess on the main
 * thread, but only when it holds line or bar data. The builders are static fields, reset at the
 * start of every run.
 */
package com.norlenia.mkachart.asyncTask;

import android.os.AsyncTask;
import android.os.Handler;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norlenia.mkachart.base.BaseMPChartView;
import com.norlenia.mkachart.indicatorChartBuilder.BarChartBuilder;
import com.norlenia.mkachart.indicatorChartBuilder.LineChartBuilder;
import com.norlenia.mkachart.indicatorChartBuilder.OtherBuilder;
import com.norlenia.mkachart.indicatorChartBuilder.PieChartBuilder;
import com.norlenia.mkachart.model.IndicatorPanelChartModel;

import java.util.List;
import java.util.Map;

public class IndicatorDataBuilderAsync extends AsyncTask<IndicatorPanelChartModel, Integer, CombinedData> {
    private int stockId;
    private List<String> colorArray;
    private int limit;
    private CombinedChart chart;
    private static LineChartBuilder lineChartBuilder;
    private static BarChartBuilder barChartBuilder;
    private static PieChartBuilder pieChartBuilder;
    private static OtherBuilder otherBuilder;
    private Handler handler;
    /**
     * Receives both the results sent from doInBackground and the final one from onPostExecute.
     */
    private OnChartDataBuild onChartDataBuild = null;

    public interface OnChartDataBuild {
        void onBuildSuccess(CombinedData combinedData);

        void onBuildPieChart(PieData pieData, int chartType);

        void onBuildOtherData(Map<Integer, String> dataMap);
    }


    public IndicatorDataBuilderAsync(int stockId, CombinedChart chart, OnChartDataBuild onChartDataBuild,
                                     List<String> colorArray,
                                     int limit,
                                     Handler handler
    ) {
        this.stockId = stockId;
        this.onChartDataBuild = onChartDataBuild;
        this.colorArray = colorArray;
        this.limit = limit;
        this.chart = chart;
        this.handler = handler;
    }

    @Override
    protected CombinedData doInBackground(IndicatorPanelChartModel... params) {
        // With no chart there is nothing to attach axis labels to, and a null result makes
        // onPostExecute return at once.
        if (chart == null) {
            return null;
        }

        CombinedData combinedData = new CombinedData();
        // Cleared first so models from an earlier run are not merged into this one;
        // matchAndCollectChartData creates each builder on first use.
        lineChartBuilder = null;
        barChartBuilder = null;
        pieChartBuilder = null;
        otherBuilder = null;

        for (int i = 0; i < params.length; i++) {
            matchAndCollectChartData(params, i);
            // Each model with labels replaces the formatter, so the last model in params that has
            // non-empty labels decides the x axis.
            initXAxisLabels(chart, params[i]);
        }

        if (lineChartBuilder != null) {
            combinedData.setData(lineChartBuilder.generateLineData());
        }

        if (barChartBuilder != null) {
            combinedData.setData(barChartBuilder.generateBarData());
        }

        // Pie and other data are not part of CombinedData, so they go out through the callback
        // from here, before onPostExecute runs.
        if (pieChartBuilder != null && onChartDataBuild != null) {
            this.onChartDataBuild.onBuildPieChart(pieChartBuilder.generatePieData(), pieChartBuilder.getChartType());
        }

        if (otherBuilder != null) {
            this.onChartDataBuild.onBuildOtherData(otherBuilder.generateMapData());
        }

        return combinedData;

    }


    @Override
    protected void onPostExecute(CombinedData s) {
        if (s == null) {
            return;
        }

        // A run that produced only pie or other data ends here without calling onBuildSuccess.
        if (s.getLineData() == null && s.getBarData() == null) {
            return;
        }

        if (s.getAllData().isEmpty()) {
            return;
        }
        onChartDataBuild.onBuildSuccess(s);
        super.onPostExecute(s);

    }

    private void initXAxisLabels(CombinedChart combinedChart, IndicatorPanelChartModel indicatorPanelChartModel) {
        if (indicatorPanelChartModel.getXAxisLabels() == null || indicatorPanelChartModel.getXAxisLabels().isEmpty()) {
            return;
        }
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values are rounded to the nearest label index: 2.4 shows label 2 and 2.6 shows
                // label 3. Indexes below 0 or past the end of the list show an empty label.
                int valueX = Math.round(value);
                if (valueX < 0 || indicatorPanelChartModel.getXAxisLabels().size() <= valueX) {
                    return "";
                }
                return indicatorPanelChartModel.getXAxisLabels().get(valueX);
            }
        });
    }

    private void matchAndCollectChartData(IndicatorPanelChartModel[] params, int i) {
        // Several chart types share one builder per family, so a line chart and a filled line
        // chart in the same run are collected into the same line data. Any type not matched here
        // goes to OtherBuilder together with the stock id.
        switch (params[i].getChartType()) {
            case BaseMPChartView.LineCHART_key:
            case BaseMPChartView.VLineCHART_key:
            case BaseMPChartView.FillLineCHART_key:
            case BaseMPChartView.SPLineCHART_key:
            case BaseMPChartView.LineLimitCHART_key:
                if (lineChartBuilder == null) {
                    lineChartBuilder = new LineChartBuilder();
                }
                lineChartBuilder.collectAndBuild(params[i], colorArray, limit);
                break;
            case BaseMPChartView.BarCHART_key:
            case BaseMPChartView.BarWithNegativeNumCHART_key:
                if (barChartBuilder == null) {
                    barChartBuilder = new BarChartBuilder();
                }
                barChartBuilder.collectAndBuild(params[i], colorArray);
                break;
            case BaseMPChartView.DonutCHART_key:
            case BaseMPChartView.PieCHART_key:
                if (pieChartBuilder == null) {
                    pieChartBuilder = new PieChartBuilder();
                }
                pieChartBuilder.collectAndBuild(params[i], colorArray);
                break;
            default:
                if (otherBuilder == null) {
                    otherBuilder = new OtherBuilder();
                }
                otherBuilder.collectAndBuild(params[i], colorArray, stockId);
                break;

        }
    }
}
