/*
 * Stand-in for MPAndroidChart's BarDataSet (no package registry serves the library), written from
 * this app's calls: a series of bars; a plain bar takes colour i by its index, a stack part by its
 * place in the stack.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    @Override
    protected float low(BarEntry entry) {
        return entry.low();
    }

    @Override
    protected float high(BarEntry entry) {
        return entry.high();
    }
}
