package com.garvolia.foxstatistics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvolia.foxstatistics.OriginalStatisticsHandler;
import com.garvolia.foxstatistics.sc.SCStatisticsHandler;

/**
 * When the network comes back, re-arms both upload loops that a failed upload paused.
 */
public class NetWorkConnectionChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isConnected(context)) {
            OriginalStatisticsHandler.getInstance().sendRetryMsg();
            SCStatisticsHandler.getInstance().sendRetryMsg();
        }
    }
}
