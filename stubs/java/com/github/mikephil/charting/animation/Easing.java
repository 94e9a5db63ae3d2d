/*
 * Stand-in for MPAndroidChart's Easing (no package registry serves the library), written from this
 * app's calls: the easing curve of an animation.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption implements TimeInterpolator {
        /** Speeds up over the first half and slows down over the second. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
        }
    }
}
