/*
 * Persists the raw response JSON for each scope in one private SharedPreferences file, under
 * separate user and device keys, and returns an empty string when nothing is stored. Every access
 * goes through ABManager's context, so configure must have run first.
 */
package com.weltelor.abtest.internal;

import android.content.Context;
import android.content.SharedPreferences;

class GroupPreferences {

    private static void saveUserGroup(String group) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value immediately.
        getPrefs().edit().putString(KEY_USER_AB, group).apply();
    }

    static String loadUserGroup() {
        return getPrefs().getString(KEY_USER_AB, "");
    }

    private static void saveDeviceGroup(String group) {
        getPrefs().edit().putString(KEY_DEVICE_AB, group).apply();
    }

    static String loadDeviceGroup() {
        return getPrefs().getString(KEY_DEVICE_AB, "");
    }

    static String loadGroup(boolean isUser) {
        if (isUser) {
            return loadUserGroup();
        } else {
            return loadDeviceGroup();
        }
    }

    static void saveGroup(boolean isUser, String group) {
        if (isUser) {
            saveUserGroup(group);
        } else {
            saveDeviceGroup(group);
        }
    }

    private static SharedPreferences getPrefs() {
        return ABManager
            .getInstance()
            .getContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static final String PREFS_NAME = "shared_preference_ab_sdk";

    private static final String KEY_USER_AB = "user_ab";
    private static final String KEY_DEVICE_AB = "device_ab";
}
