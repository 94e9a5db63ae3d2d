/*
 * Singleton that converts dp values to pixels using the display density.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

import android.content.Context;

public class DisplayUtil {

    private static DisplayUtil instance;

    private float scale;

    private DisplayUtil() {
    }

    public static DisplayUtil getInstance() {
        if (instance == null) {
            instance = new DisplayUtil();
        }
        return instance;
    }

    // Converts dp to pixels; the display density is cached on first use
    public int dpToPixel(Context context, int dp) {
        // A scale of 0 means the density is not cached yet. The first context's density is then
        // reused for every later call.
        if (scale == 0) {
            scale = context.getResources().getDisplayMetrics().density;
        }
        // The cast truncates: at density 2.75, 3 dp is 8.25 and returns 8.
        int pixels = (int) (dp * scale);
        return pixels;
    }

}
