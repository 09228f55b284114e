package com.garvolia.common.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * The network state of the running application, asked of the system on each call.
 */
public class NetworkMonitor {

    /**
     * A missing application, ConnectivityManager or active network counts as disconnected.
     */
    public static boolean isConnected() {
        Context context = BaseApplication.appContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
