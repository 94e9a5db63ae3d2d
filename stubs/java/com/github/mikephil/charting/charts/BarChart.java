/*
 * Stand-in for MPAndroidChart's BarChart (no package registry serves the library), written from
 * this app's calls: draws its BarData as vertical bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BarData barData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawBars(canvas, data);
    }
}
