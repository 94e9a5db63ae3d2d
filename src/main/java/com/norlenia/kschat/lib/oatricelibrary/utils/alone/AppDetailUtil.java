/*
 * Returns the app's name as the launcher shows it, through one lazily created shared instance.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppDetailUtil {

    private static AppDetailUtil instance;

    private AppDetailUtil() {
    }

    /**
     * The first call creates the instance, and every later call returns that same one.
     */
    public static AppDetailUtil getInstance() {
        if (instance == null) {
            instance = new AppDetailUtil();
        }
        return instance;
    }

    /**
     * The app's label as the launcher shows it.
     */
    public String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }
}
