/*
 * Accumulates one MPAndroidChart line dataset per accepted model and merges them all into a
 * LineData on request. collectAndBuild routes by chart type: plain, vertical and spline types get
 * a styled line, and the fill type adds a translucent fill in the line color. The limit type gets
 * a flat dashed line across a given number of points. Models that yield no dataset are skipped.
 * The first stored dataset serves as the x reference, and later series are shifted relative to its
 * xMax.
 */
package com.norlenia.mkachart.indicatorChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.norlenia.mkachart.base.BaseMPChartView;
import com.norlenia.mkachart.model.IndicatorPanelChartModel;
import com.norlenia.mkachart.view.IndicatorChartView;

import java.util.ArrayList;
import java.util.List;

public class LineChartBuilder {
    /**
     * Order matters here: index 0 is the x reference for initLineEntries, and generateLineData
     * adds the sets in this order.
     */
    private List<LineDataSet> lineDataSets = new ArrayList<>();
    private List<String> colorArray = null;

    /**
     * targetCount is used only by the limit type, as its number of points.
     */
    public void collectAndBuild(IndicatorPanelChartModel model, List<String> colorResource, int targetCount) {
        LineDataSet lineDataSet = null;
        this.colorArray = colorResource;
        int chartType = model.getChartType();
        switch (chartType) {
            case BaseMPChartView.LineCHART_key:
            case BaseMPChartView.VLineCHART_key:
                lineDataSet = buildLineDataSet(lineDataSets, model);
                break;

            case BaseMPChartView.FillLineCHART_key:
                lineDataSet = buildLineDataSet(lineDataSets, model);
                if (lineDataSet != null) {
                    // The fill uses the same palette entry as the line, at alpha 100 of 255, so it
                    // is about 39% opaque.
                    lineDataSet.setFillColor(Color.parseColor(colorResource.get(model.getColors().get(0))));
                    lineDataSet.setFillAlpha(100);
                    lineDataSet.setDrawFilled(true);
                }
                break;

            case BaseMPChartView.SPLineCHART_key:
                lineDataSet = buildLineDataSet(lineDataSets, model);
                break;

            case BaseMPChartView.LineLimitCHART_key:
                lineDataSet = buildLineLimitDataSet(model, targetCount);
                break;

            default:
                lineDataSet = null;
                break;
        }
        // A null result leaves lineDataSets unchanged. This happens for an empty series, missing
        // colors, an unsupported type or a targetCount below 1.
        if (lineDataSet == null) {
            return;
        }
        lineDataSets.add(lineDataSet);
    }

    /**
     * Creates a new LineData on each call, holding every stored set; the stored list is not
     * cleared here.
     */
    public LineData generateLineData() {
        LineData lineData = new LineData();

        for (int i = 0; i < lineDataSets.size(); i++) {
            lineData.addDataSet(lineDataSets.get(i));
        }

        return lineData;

    }

    /**
     * Draws a horizontal dashed line at the first series value, e.g. series [30.0, 70.0] with
     * targetCount 5 gives points (0,30) through (4,30), and later values are ignored. It bypasses
     * initLineEntries, so it starts at x 0 with no offset. The dash pattern is 16 on and 8 off,
     * from phase 0.
     */
    private LineDataSet buildLineLimitDataSet(IndicatorPanelChartModel model, int targetCount) {
        if (targetCount < 1) {
            return null;
        }

        List<Double> series = model.getSeries();
        if (series.isEmpty()) {
            return null;
        }
        float value = Float.parseFloat(series.get(0).toString());

        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < targetCount; i++) {
            lineEntries.add(new Entry(i, value));
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setColor(Color.parseColor(colorArray.get(model.getColors().get(0))));
        lineDataSet.setLineWidth(1f);
        lineDataSet.enableDashedLine(16, 8, 0);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return lineDataSet;
    }

    /**
     * Passes the stored list so the x offset is computed against the first stored dataset. Returns
     * null when the series is null or empty, or when no palette or color indexes are available.
     */
    private LineDataSet buildLineDataSet(List<LineDataSet> lineDataSets, IndicatorPanelChartModel model) {
        ArrayList<Entry> lineEntries = initLineEntries(lineDataSets, model.getSeries());
        if (lineEntries == null) {
            return null;
        }

        if (colorArray == null || model.getColors() == null) {
            return null;
        }
        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setColor(Color.parseColor(colorArray.get(model.getColors().get(0))));
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);

        return lineStyleSelector(lineDataSet, model.getDashType(), model.getColors());
    }

    private ArrayList<Entry> initLineEntries(List<LineDataSet> targetMainDataSets, List<Double> seriesArray) {
        int compensateIndex = 0;

        if (seriesArray != null && !targetMainDataSets.isEmpty()) {
            // The offset is the reference set's xMax minus this series' length minus
            // IndicatorChartView.xAxisMinimum, rounded. For example, with xMax 99, 20 values and
            // xAxisMinimum m, x runs from round(79 − m). The first stored set gets no offset and
            // starts at x 0.
            compensateIndex = Math.round((targetMainDataSets.get(0).getXMax() - seriesArray.size()) - IndicatorChartView.xAxisMinimum);
        }

        if (seriesArray == null || seriesArray.isEmpty()) {
            return null;
        }

        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < seriesArray.size(); i++) {
            lineEntries.add(new Entry(i + compensateIndex, Float.parseFloat(seriesArray.get(i).toString())));
        }
        return lineEntries;
    }

    /**
     * NONPOINTLINE and DASH end without circles. POINTLINE draws circles of size 2.5, with hole
     * and ring in the line's first color. Any other dash type keeps the settings from
     * buildLineDataSet.
     */
    private LineDataSet lineStyleSelector(LineDataSet dataSet, int dashType, List<Integer> colors) {
        switch (dashType) {
            case BaseMPChartView.NONPOINTLINE:
                //line
                dataSet.setDrawCircles(false);
                dataSet.setDrawCircleHole(false);
                return dataSet;

            case BaseMPChartView.POINTLINE:
                //dot
                dataSet.setDrawCircles(true);
                dataSet.setDrawCircleHole(true);
                dataSet.setCircleSize(2.5f);
                dataSet.setCircleColorHole(Color.parseColor(colorArray.get(colors.get(0))));
                dataSet.setCircleColor(Color.parseColor(colorArray.get(colors.get(0))));
                return dataSet;

            case BaseMPChartView.DASH:
                // dotted line
                dataSet.enableDashedLine(6, 4, 3);
                break;
            // Java requires distinct case labels, so none of the three named constants can be 0 or
            // 4.
            case 4:
            case 0:
            default:
                return dataSet;
        }
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        return dataSet;
    }
}
