/*
 * Stand-in for MPAndroidChart's CombinedChart (no package registry serves the library), written
 * from this app's calls: draws the bar and line data of a CombinedData in the order it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kinds drawn first come first, so later kinds lie on top. */
    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected BarData barData() {
        return data.getBarData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder kind : drawOrder) {
            if (kind == DrawOrder.BAR) drawBars(canvas, data.getBarData());
            else drawLines(canvas, data.getLineData());
        }
    }
}
