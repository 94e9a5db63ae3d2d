/*
 * Stand-in for MPAndroidChart's Highlight (no package registry serves the library), written from
 * this app's calls: which value is selected; x is the entry's x (a pie slice's index), dataSetIndex
 * its set in the chart's data.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public boolean equalTo(Highlight other) {
        return other != null && other.x == x && other.dataSetIndex == dataSetIndex;
    }
}
