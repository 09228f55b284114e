/*
 * Reads device and app identifiers through Android system services. Most methods return an empty
 * string instead of throwing when the context, the service or a permission is missing, and they
 * swallow exceptions or log them through Logger2. Telephony identifiers are read only after
 * PermissionUtils confirms READ_PHONE_STATE.
 */
package com.weltelor.oneid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Any exception from the settings lookup is swallowed, and the method falls through to
            // an empty string.
            return Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * There is no null check here, so a null context throws. An unknown package is logged and
     * leaves the empty version name.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        }
        return versionName;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            String deviceId = "";
            // Without READ_PHONE_STATE the telephony call is skipped, and the empty deviceId is
            // returned instead of a SecurityException being raised.
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // From API 26 the MEID getter is used; older releases fall back to getDeviceId.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    deviceId = telephonyManager.getMeid();
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
            return deviceId;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context, int slotId) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            String imei = "";
            // Uses the same permission check and version split as getDeviceId, but on API 26 and
            // later it reads the IMEI of the given slot, while older releases ignore slotId.
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei(slotId);
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
            return imei;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getSerial() {
        // From API 28 Build.getSerial is used, and any exception it throws yields an empty string;
        // earlier releases read the static Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                return "";
            }
        }
        return Build.SERIAL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getScreenSize(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Width and height in pixels joined by an asterisk, e.g. 1080*1920.
        return screenWidth + "*" + screenHeight;
    }

}
