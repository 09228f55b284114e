package com.weltelor.longlink.core.init;

import android.content.Context;

import com.weltelor.longlink.api.LongLinkCore;
import com.weltelor.longlink.api.util.NetworkMonitor;

/**
 * Joins the network state to the long links: a link that dropped while the network was gone
 * reconnects as soon as it is back.
 */
public class CoreInitializer {

    private static final NetworkMonitor.NetworkListener NETWORK_LISTENER = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetChange(boolean connected) {
            LongLinkCore.onNetworkChanged(connected);
        }
    };

    public static void init(Context context) {
        LongLinkCore.setAppContext(context.getApplicationContext());
        NetworkMonitor.addListener(NETWORK_LISTENER);
    }
}
