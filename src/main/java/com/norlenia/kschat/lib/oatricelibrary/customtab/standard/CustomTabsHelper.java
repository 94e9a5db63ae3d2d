package com.norlenia.kschat.lib.oatricelibrary.customtab.standard;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Finds the browser package that can show Custom Tabs on this device.
 */
public class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /**
     * Returns the package of a Custom Tabs provider (the user's default browser first), or null if
     * no installed browser offers the Custom Tabs service.
     */
    public static String getPackageNameToUse(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
