/*
 * Wraps a technical outlook in an HTML font tag, after ": ", colored by the outlook.
 */
package com.norlenia.kschat.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.norlenia.kschat.R;

public class TechniccialAdvisorUtil {
    private static TechniccialAdvisorUtil instance;

    public static TechniccialAdvisorUtil getInstance() {
        if (instance == null) {
            instance = new TechniccialAdvisorUtil();
        }
        return instance;
    }

    /**
     * Singleton; use getInstance().
     */
    private TechniccialAdvisorUtil() {
    }

    /**
     * Matching is exact and case-sensitive: "Positive" is green, "Negative" red, any other value
     * such as "positive" yellow, and a null value throws. "Negative" yields ": <font
     * color="N">Negative</font>", with N the red color int.
     */
    public String addColorTag(Context context, String value){
        String strColorTag;
        int color;
        if (value.equals("Positive")) {
            color = ContextCompat.getColor(context, R.color.green_data);
        } else if (value.equals("Negative")) {
            color = ContextCompat.getColor(context, R.color.red_data);
        } else {
            color = ContextCompat.getColor(context, R.color.yellow_data);
        }

        strColorTag = ": <font color=\"" + color +"\">" + value + "</font>";
        return strColorTag;
    }
}
