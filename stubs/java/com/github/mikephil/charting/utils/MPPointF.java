/*
 * Stand-in for MPAndroidChart's MPPointF (no package registry serves the library), written from
 * this app's calls: a point, here a marker's offset in pixels.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
