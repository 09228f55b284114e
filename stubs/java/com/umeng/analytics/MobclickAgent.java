package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * A stand-in for the Umeng analytics SDK (not served by any registry): the error reports and screen
 * sessions that the app sends to Umeng go to the log instead.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }

    /** A screen's session starts (the app calls it from onResume): logged instead of counted. */
    public static void onResume(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    /** A screen's session ends (the app calls it from onPause). */
    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }
}
