/*
 * Stand-in for MPAndroidChart's PieData (no package registry serves the library), written from this
 * app's calls: the slice sets of a pie chart.
 */
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData() {
        super(null);
    }

    public PieData(PieDataSet set) {
        super(Collections.singletonList(set));
    }
}
