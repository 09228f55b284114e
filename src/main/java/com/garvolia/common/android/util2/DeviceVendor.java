/*
 * Reports the device maker by case-insensitive comparison of Build values. The Samsung check reads
 * BRAND rather than MANUFACTURER and also requires API level 29 (Q) or later.
 */
package com.garvolia.common.android.util2;

import android.os.Build;

public class DeviceVendor {
    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    public static boolean isSamsungAndroid10OrLater() {
        return "samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
