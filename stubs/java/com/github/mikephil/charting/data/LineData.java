/*
 * Stand-in for MPAndroidChart's LineData (no package registry serves the library), written from
 * this app's calls: the lines of a line chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData() {
        super(null);
    }

    public LineData(List<? extends ILineDataSet> sets) {
        super(sets);
    }
}
