/*
 * Formats a numeric amount with NumberUtil and wraps it in an HTML font tag colored by its sign.
 */
package com.norlenia.kschat.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.norlenia.kschat.R;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;

public class SetUtil {
    private static SetUtil instance;

    public static SetUtil getInstance() {
        if (instance == null) {
            instance = new SetUtil();
        }
        return instance;
    }

    /**
     * Singleton; use getInstance().
     */
    private SetUtil() {
    }

    public String addColorTag(Context context, long value){
        String strColorTag;
        int color;
        // Only strictly positive values are green; zero and negatives are red.
        if (value > 0) {
            color = ContextCompat.getColor(context, R.color.green_data);
        } else {
            color = ContextCompat.getColor(context, R.color.red_data);
        }

        String millionComma = NumberUtil.getInstance().millionCommaWithoutSuffix(value);
        // The formatted number enters through %1$s, so percent signs in it are not read as format
        // codes; the color digits are part of the format string.
        strColorTag = String.format("<font color=\"" + color +"\">%1$s</font>", millionComma);
        return strColorTag;
    }
}
