/*
 * Stand-in for MPAndroidChart's Legend (no package registry serves the library), written from this
 * app's calls: the app only switches it off, so the charts of this stand-in draw no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
