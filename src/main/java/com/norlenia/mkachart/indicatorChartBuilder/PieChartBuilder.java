/*
 * Builds pie or donut datasets from indicator models, one per accepted call, and combines them
 * into a PieData. Each slice comes from one series value, and colors come from palette indexes in
 * model order. Other chart types add nothing. chartType records the most recent model's type,
 * whatever it was.
 */
package com.norlenia.mkachart.indicatorChartBuilder;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.norlenia.mkachart.base.BaseMPChartView;
import com.norlenia.mkachart.model.IndicatorPanelChartModel;

import java.util.ArrayList;
import java.util.List;

public class PieChartBuilder {
    private List<PieDataSet> pieDataSets = new ArrayList<>();
    private List<String> colorArray = null;
    private int chartType = 0;

    public void collectAndBuild(IndicatorPanelChartModel model, List<String> colorResource) {
        PieDataSet pieDataSet = null;
        this.colorArray = colorResource;
        // This is stored before the switch, so getChartType reports even an unsupported type.
        chartType = model.getChartType();
        switch (chartType) {
            case BaseMPChartView.DonutCHART_key:
            case BaseMPChartView.PieCHART_key:
                pieDataSet = buildPieDataSet(model);
                break;
            default:
                pieDataSet = null;
                break;
        }
        if (pieDataSet == null) {
            return;
        }
        pieDataSets.add(pieDataSet);
    }


    /**
     * Adds every stored set to a new PieData on each call; the stored sets are not cleared.
     */
    public PieData generatePieData() {
        PieData pieData = new PieData();

        for (int i = 0; i < pieDataSets.size(); i++) {
            pieData.addDataSet(pieDataSets.get(i));
        }
        return pieData;

    }

    /**
     * Slices carry no labels. Colors map to slices by position, and the library reuses them in
     * turn when there are fewer colors than slices.
     */
    private PieDataSet buildPieDataSet(IndicatorPanelChartModel model) {
        ArrayList<PieEntry> pieEntries = initPieEntries(model.getSeries());
        List<Integer> colors = initPieColor(model.getColors());
        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setColors(colors);
        pieDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        pieDataSet.setDrawValues(false);
        return pieDataSet;
    }

    private List<Integer> initPieColor(List<Integer> colors) {
        List<Integer> targetColor = new ArrayList<>();
        // Each integer is an index into the palette list and is parsed into an ARGB int, so the
        // output has exactly as many colors as the model lists.
        for (int i = 0; i < colors.size(); i++) {
            targetColor.add(Color.parseColor(colorArray.get(colors.get(i))));
        }
        return targetColor;
    }

    private ArrayList<PieEntry> initPieEntries(List<Double> seriesArray) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        for (int i = 0; i < seriesArray.size(); i++){
            pieEntries.add(new PieEntry(Float.parseFloat(seriesArray.get(i).toString())));
        }
        return pieEntries;
    }

    public int getChartType() {
        return chartType;
    }
}
