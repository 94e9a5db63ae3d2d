/*
 * Stand-in for MPAndroidChart's BarData (no package registry serves the library), written from this
 * app's calls: the bar sets of a chart and the bar width in x units.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        super(Arrays.asList(sets));
    }

    public BarData(List<? extends IBarDataSet> sets) {
        super(sets);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
