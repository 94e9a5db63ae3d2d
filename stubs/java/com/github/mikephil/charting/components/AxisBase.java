/*
 * Stand-in for MPAndroidChart's AxisBase (no package registry serves the library), written from
 * this app's calls: an axis keeps its settings; the charts of this stand-in ask it for its range,
 * its tick values and its labels (through the app's IAxisValueFormatter when one is set).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase {
    private final DecimalFormat defaultFormat = new DecimalFormat("#,##0.##");
    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private int gridColor = Color.GRAY;
    private DashPathEffect gridDashPathEffect;
    private int axisLineColor = Color.GRAY;
    private IAxisValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean centerAxisLabels;
    private boolean customMin;
    private boolean customMax;
    private float axisMinimum;
    private float axisMaximum;
    private float spaceMin;
    private float spaceMax;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** With force, exactly count labels spread evenly from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    /** The smallest step between two labels; setting it turns granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** Labels sit halfway between two ticks instead of on them. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    /** Lets the data set the minimum again. */
    protected void resetAxisMinimum() {
        customMin = false;
    }

    /** Room in axis units added below the smallest value when the minimum is not fixed. */
    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public float getSpaceMin() {
        return spaceMin;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    /** Room below and above the data, in axis units. */
    protected float[] spaces(float dataMin, float dataMax) {
        return new float[]{spaceMin, spaceMax};
    }

    /** The shown range {min, max}: a fixed minimum or maximum wins over the data and its spaces. */
    public float[] range(float dataMin, float dataMax) {
        if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float[] space = spaces(dataMin, dataMax);
        float min = customMin ? axisMinimum : dataMin - space[0];
        float max = customMax ? axisMaximum : dataMax + space[1];
        if (!(max > min)) {
            if (customMax && !customMin) min = max - 1f;
            else max = min + 1f;
        }
        return new float[]{min, max};
    }

    /** Values of the ticks (grid lines and labels) between min and max. */
    public float[] computeTicks(float min, float max) {
        int count = Math.max(labelCount, 2);
        float range = max - min;
        if (!(range > 0)) return new float[]{min};
        float step;
        float first;
        int limit;
        if (forceLabels) {
            step = range / (count - 1);
            first = min;
            limit = count;
        } else {
            // a round step of 1, 2 or 5 times a power of ten, at least the granularity
            double raw = range / (count - 1);
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double f = raw / magnitude;
            step = (float) ((f > 5 ? 10 : f > 2 ? 5 : f > 1 ? 2 : 1) * magnitude);
            if (granularityEnabled && step < granularity) step = granularity;
            first = (float) Math.ceil(min / step) * step;
            limit = (int) Math.floor((max - first) / step + 1e-3) + 1;
        }
        int n = 0;
        float[] ticks = new float[Math.max(limit, 0)];
        for (int i = 0; i < limit; i++) {
            float v = first + i * step;
            if (centerAxisLabels) v += step / 2f;
            if (v <= max + step * 1e-3f) ticks[n++] = v;
        }
        float[] result = new float[n];
        System.arraycopy(ticks, 0, result, 0, n);
        return result;
    }

    /** The label of a value: the app's formatter's text, else the value itself. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : defaultFormat.format(value);
    }
}
