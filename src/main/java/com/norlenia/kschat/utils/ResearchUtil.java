/*
 * Wraps research text in an HTML font tag colored with the news_regex color resource.
 */
package com.norlenia.kschat.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.norlenia.kschat.R;

public class ResearchUtil {
    private static ResearchUtil instance;

    public static ResearchUtil getInstance() {
        if (instance == null) {
            instance = new ResearchUtil();
        }
        return instance;
    }

    /**
     * Singleton; use getInstance().
     */
    private ResearchUtil() {
    }

    /**
     * desc is inserted as is, so any markup in it is kept; "Buy" gives <font color="N">Buy</font>,
     * with N the resolved color int.
     */
    public String addColorTag(Context context, String desc) {
        return "<font color=\"" + ContextCompat.getColor(context, R.color.news_regex) + "\">" + desc + "</font>";
    }
}
