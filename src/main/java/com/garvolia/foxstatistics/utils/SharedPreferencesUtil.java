/*
 * Stores a long counter and a session id string in a private preferences file named
 * foxstatistics_prefs. The file is reached through the application context that Statistics holds.
 * Every read and write looks that context up again, so all of them start working as soon as the
 * context is set.
 */
package com.garvolia.foxstatistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvolia.foxstatistics.Statistics;

/**
 * The SDK's own preferences. Reads give the default and writes do nothing before Statistics.init.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "foxstatistics_prefs";
    private static final String KEY_GSEQ = "gseq";
    private static final String KEY_SESSION_UUID = "session_uuid";

    private static SharedPreferences getPrefs() {
        Context context = Statistics.getApplicationContext();
        // A null context yields null prefs; each getter then returns 0 or an empty string, and
        // each saver does nothing.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getGseq() {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? 0 : prefs.getLong(KEY_GSEQ, 0);
    }

    public static void saveGseq(long gseq) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // apply() writes to disk in the background, but the new value is visible to the next
            // getGseq at once.
            prefs.edit().putLong(KEY_GSEQ, gseq).apply();
        }
    }

    public static String getSessionUuid() {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? "" : prefs.getString(KEY_SESSION_UUID, "");
    }

    public static void saveSessionUuid(String uuid) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_SESSION_UUID, uuid).apply();
        }
    }
}
