/*
 * Stand-in for MPAndroidChart's ChartData (no package registry serves the library), written from
 * this app's calls: the data sets a chart shows, with their joint bounds.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets = new ArrayList<>();

    protected ChartData(List<? extends T> sets) {
        if (sets != null) dataSets.addAll(sets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : getDataSets()) set.setDrawValues(enabled);
    }

    public float getXMin() {
        return bound(null, 0);
    }

    public float getXMax() {
        return bound(null, 1);
    }

    public float getYMin() {
        return bound(null, 2);
    }

    public float getYMax() {
        return bound(null, 3);
    }

    /** Lowest y of the sets drawn against this axis, or of all sets when none is. */
    public float getYMin(YAxis.AxisDependency axis) {
        float v = bound(axis, 2);
        return Float.isNaN(v) ? getYMin() : v;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float v = bound(axis, 3);
        return Float.isNaN(v) ? getYMax() : v;
    }

    /** Min x (0), max x (1), min y (2) or max y (3) over the non-empty sets; NaN when there are none. */
    private float bound(YAxis.AxisDependency axis, int which) {
        float result = Float.NaN;
        for (T set : getDataSets()) {
            if (set.getEntryCount() == 0 || (axis != null && set.getAxisDependency() != axis)) continue;
            float v = which == 0 ? set.getXMin() : which == 1 ? set.getXMax() : which == 2 ? set.getYMin() : set.getYMax();
            if (Float.isNaN(v)) continue;
            if (Float.isNaN(result) || (which % 2 == 0 ? v < result : v > result)) result = v;
        }
        return result;
    }
}
