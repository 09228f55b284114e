/*
 * Classifies the active network into one of the header labels from the deprecated NetworkInfo type
 * and subtype, looking up ConnectivityManager through BaseApplication.instance on every call. A
 * missing application, manager or active connection, or a connection that is not up, gives "none".
 */
package com.garvolia.common.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * The kind of network the device is on, as the request headers report it: "wifi", "2g", "3g",
 * "4g", "mobile" (another cellular kind) or "none".
 */
public final class ConnectivityReceiver {

    private ConnectivityReceiver() {
    }

    /**
     * NetworkInfo and its type constants are deprecated on newer Android versions, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        Context context = BaseApplication.instance;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type besides wifi and cellular, such as ethernet, is also labelled mobile.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Subtypes not listed, e.g. NR or an unknown subtype, fall back to mobile.
            default:
                return "mobile";
        }
    }
}
