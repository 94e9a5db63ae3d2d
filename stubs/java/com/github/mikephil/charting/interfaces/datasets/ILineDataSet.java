/*
 * Stand-in for MPAndroidChart's ILineDataSet (no package registry serves the library): a line data
 * set as the line drawing of this stand-in reads it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    /** Width in dp. */
    float getLineWidth();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    /** Radius in dp. */
    float getCircleRadius();

    int getCircleColor(int index);

    int getCircleHoleColor();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    boolean isHorizontalHighlightIndicatorEnabled();
}
