/*
 * Keeps the one ID and its update day as strings in private SharedPreferences, opened once in a
 * static initializer from OneIdConfig.getContext().
 */
package com.weltelor.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltelor.oneid.OneIdConfig;

public class OneIdStorage {

    private static final String PREFS_NAME = "shared_preference_oneid";
    private static final String ONE_ID_KEY = "one_id";
    private static final String UPDATE_DAY_KEY = "update_day";

    private static SharedPreferences preferences;

    static {
        // The context must be set before this class first loads; otherwise preferences stays null
        // and every accessor throws NullPointerException.
        Context context = OneIdConfig.getContext();
        if (context != null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getOneId() {
        // Returns an empty string when nothing has been stored yet.
        return preferences.getString(ONE_ID_KEY, "");
    }

    public static void setOneId(String oneId) {
        // apply updates the in-memory value at once and writes it to disk asynchronously.
        preferences.edit().putString(ONE_ID_KEY, oneId).apply();
    }

    public static String getUpdateDay() {
        return preferences.getString(UPDATE_DAY_KEY, "");
    }

    public static void setUpdateDay(String updateDay) {
        preferences.edit().putString(UPDATE_DAY_KEY, updateDay).apply();
    }

}
