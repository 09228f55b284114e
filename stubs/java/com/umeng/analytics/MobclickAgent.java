package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * A stand-in for the Umeng analytics SDK (not served by any registry): the error reports that
 * the app sends to Umeng go to the log instead.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }
}
