/*
 * Stand-in for MPAndroidChart's Description (no package registry serves the library), written from
 * this app's calls: the app only switches it off and gives it no text, so nothing is drawn for it.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
