/*
 * Stand-in for MPAndroidChart's BarEntry (no package registry serves the library), written from
 * this app's calls: one bar, either a single value or a stack of values whose sum is its y.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals, 0));
        this.yVals = yVals;
    }

    /** The stacked values, or null for a single-value bar. */
    public float[] getYVals() {
        return yVals;
    }

    /** Lowest point the bar reaches: the sum of its negative parts (or its value). */
    float low() {
        return yVals == null ? getY() : sum(yVals, -1);
    }

    /** Highest point the bar reaches: the sum of its positive parts (or its value). */
    float high() {
        return yVals == null ? getY() : sum(yVals, 1);
    }

    /** Sums all values (sign 0), only the positive ones (1) or only the negative ones (-1). */
    private static float sum(float[] values, int sign) {
        float s = 0f;
        for (float v : values) {
            if (sign == 0 || (sign > 0 ? v > 0 : v < 0)) s += v;
        }
        return s;
    }
}
