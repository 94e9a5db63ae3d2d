/*
 * Stand-in for MPAndroidChart's CombinedData (no package registry serves the library), written from
 * this app's calls: line data and bar data shown in one chart. Its data sets are the line sets
 * followed by the bar sets, read afresh each time.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public CombinedData() {
        super(null);
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    public List<ChartData<?>> getAllData() {
        List<ChartData<?>> all = new ArrayList<>();
        if (lineData != null) all.add(lineData);
        if (barData != null) all.add(barData);
        return all;
    }

    @Override
    public List<IDataSet<? extends Entry>> getDataSets() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        if (lineData != null) sets.addAll(lineData.getDataSets());
        if (barData != null) sets.addAll(barData.getDataSets());
        return sets;
    }
}
