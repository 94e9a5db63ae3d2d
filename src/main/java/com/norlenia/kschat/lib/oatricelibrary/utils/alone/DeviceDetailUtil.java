/*
 * Lazily created singleton that reports device details as strings: "brand model" from Build, the
 * Settings.Secure ANDROID_ID, and the SDK API level.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceDetailUtil {

    private static DeviceDetailUtil instance;

    private DeviceDetailUtil() {
        // private constructor
    }

    public static DeviceDetailUtil getInstance() {
        if (instance == null) {
            instance = new DeviceDetailUtil();
        }
        return instance;
    }

    public String getDeviceName() {
        String brand = Build.BRAND; //get the brand of the device
        String model = Build.MODEL; //get the model of the device
        return brand + " " + model;
    }

    /**
     * ANDROID_ID is read through the context's ContentResolver, so this is the only method that
     * needs a Context.
     */
    public String getDeviceUniqueId(Context context) {
        String device_unique_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return device_unique_id;
    }

    public String getAndroidDeviceApi() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
