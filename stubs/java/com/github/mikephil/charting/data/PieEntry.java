/*
 * Stand-in for MPAndroidChart's PieEntry (no package registry serves the library), written from
 * this app's calls: one slice; its value is the entry's y, its x stays 0.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final Object data;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
