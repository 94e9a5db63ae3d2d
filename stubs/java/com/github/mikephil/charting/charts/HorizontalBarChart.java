/*
 * Stand-in for MPAndroidChart's HorizontalBarChart (no package registry serves the library),
 * written from this app's calls: a bar chart turned on its side, x running up the view and values
 * to the right; the x labels go to the left/right, the y labels to the top (left axis) and bottom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
        horizontal = true;
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontal = true;
    }
}
