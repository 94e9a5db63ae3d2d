/*
 * Stand-in for MPAndroidChart's YAxis (no package registry serves the library), written from this
 * app's calls: a value axis on the left or right of the chart, with a zero line and room above and
 * below the data in percent of its range.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;
    private boolean drawZeroLine;
    private float zeroLineWidth = 1f;
    private int zeroLineColor = Color.GRAY;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** Width in dp. */
    public void setZeroLineWidth(float width) {
        zeroLineWidth = width;
    }

    public float getZeroLineWidth() {
        return zeroLineWidth;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    /** Room below the data in percent of the data's range. */
    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    /** True fixes the minimum at 0; false lets the data set it again. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) setAxisMinimum(0f);
        else resetAxisMinimum();
    }

    @Override
    protected float[] spaces(float dataMin, float dataMax) {
        float range = dataMax - dataMin;
        return new float[]{range * spaceBottom / 100f, range * spaceTop / 100f};
    }
}
