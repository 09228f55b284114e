/*
 * Reports whether the active network is connected or still connecting, asking ConnectivityManager
 * on each call.
 */
package com.garvolia.common.android.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether a network is connected (or connecting) now. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Counting a connecting network as available makes this looser than a plain isConnected
        // check.
        return info != null && info.isConnectedOrConnecting();
    }
}
