package com.garvolia.common.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * The kind of network the app is on, as the request headers name it.
 */
public class ConnectivityReceiver {

    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_ETHERNET = "ethernet";
    public static final String TYPE_OTHER = "other";

    /**
     * Asks the system each time: wifi, mobile, ethernet, other, or none without a network.
     */
    public static String getNetworkType() {
        Context context = BaseApplication.appContext;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null) {
            return TYPE_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return TYPE_ETHERNET;
        }
        return TYPE_OTHER;
    }
}
