/*
 * Stores an Integer under its key. Preference.get reads only when the key exists and uses the
 * default otherwise, so the 0 fallback is not reached from there.
 */
package com.garvolia.common.android.j.prefs;

import android.content.SharedPreferences;

public class IntPreference extends Preference<Integer> {
    public IntPreference(String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    public IntPreference(String key, Integer defaultValue, boolean cached) {
        super(key, defaultValue, cached);
    }

    @Override
    protected Integer readValue() {
        return pref().getInt(key, 0);
    }

    @Override
    protected SharedPreferences.Editor writeValue(Integer value) {
        // Preference.set applies this editor and handles null itself, so the value is never null
        // when it gets here.
        return pref().edit().putInt(key, value);
    }
}
