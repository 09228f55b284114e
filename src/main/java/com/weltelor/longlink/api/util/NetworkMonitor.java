/*
 * Watches connectivity broadcasts through one shared receiver and notifies registered listeners
 * only when the connected state actually changes. register attaches that single instance for
 * CONNECTIVITY_ACTION. Each broadcast re-checks the active network and compares it with the last
 * known state before calling onNetChange. isConnected gives a one-off check without listeners.
 */
package com.weltelor.longlink.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor extends BroadcastReceiver {


    /**
     * Static and shared by all callers; addListener ignores a listener that is already present.
     */
    private static List<NetworkListener> listeners = new ArrayList<>();

    /**
     * 网络连接状态变化监听
     */
    public interface NetworkListener {
        void onNetChange(boolean connected);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Starts false, so the first broadcast that finds a network reports true to every listener.
     */
    private boolean connected = false;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(INSTANCE, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = checkConnected(context);
        // Broadcasts that leave the state unchanged are dropped, so listeners see only
        // transitions.
        if (this.connected != connected) {
            this.connected = connected;
            List<NetworkListener> listeners = NetworkMonitor.listeners;
            for (NetworkListener listener : listeners) {
                listener.onNetChange(this.connected);
            }
        }
    }

    public static void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    private static boolean checkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Counts as connected only when an active network exists and reports both isConnected and
        // state CONNECTED; a missing ConnectivityManager gives false.
        return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isConnected(Context context) {
        return checkConnected(context);
    }

}
