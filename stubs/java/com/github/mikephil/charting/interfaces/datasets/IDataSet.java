/*
 * Stand-in for MPAndroidChart's IDataSet (no package registry serves the library): what the charts
 * of this stand-in read from any data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    int getColor();

    /** Colour of entry (or stack part) index; the colour list repeats. */
    int getColor(int index);

    int getHighLightColor();

    YAxis.AxisDependency getAxisDependency();

    void setDrawValues(boolean enabled);
}
