/*
 * Stand-in for MPAndroidChart's DataSet (no package registry serves the library), written from
 * this app's calls: the entries of one series with the settings shared by lines, bars and slices.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final int DEFAULT_COLOR = Color.rgb(64, 128, 200);

    /** The caller's list itself, so entries it adds later are drawn too. */
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawValues = true;
    private float valueTextSize = 10f;
    private float formSize = 8f;
    private float formLineWidth = 1f;
    private int highLightColor = Color.rgb(255, 160, 60);

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    @Override
    public int getColor() {
        return getColor(0);
    }

    @Override
    public int getColor(int index) {
        return colors.isEmpty() ? DEFAULT_COLOR : colors.get(Math.floorMod(index, colors.size()));
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public float getXMin() {
        return bound(0);
    }

    @Override
    public float getXMax() {
        return bound(1);
    }

    @Override
    public float getYMin() {
        return bound(2);
    }

    @Override
    public float getYMax() {
        return bound(3);
    }

    /** Lowest y the entry reaches (bars override it for stacks). */
    protected float low(T entry) {
        return entry.getY();
    }

    protected float high(T entry) {
        return entry.getY();
    }

    /** Min x (0), max x (1), min y (2) or max y (3) over the entries, NaN and infinite values left out. */
    private float bound(int which) {
        float result = Float.NaN;
        for (T e : entries) {
            float v = which == 0 || which == 1 ? e.getX() : which == 2 ? low(e) : high(e);
            if (!Float.isFinite(v)) continue;
            if (Float.isNaN(result) || (which % 2 == 0 ? v < result : v > result)) result = v;
        }
        return result;
    }
}
