package com.norlenia.kschat.lib.oatricelibrary.customtab.standard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;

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
        List<String> packages = new ArrayList<>();
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(serviceIntent, 0)) {
            if (info.serviceInfo != null) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return CustomTabsClient.getPackageName(context, packages);
    }
}
