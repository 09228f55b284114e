/*
 * Stores a Long under its key. Preference.get reads only when the key exists and uses the default
 * otherwise, so the 0 fallback is not reached from there.
 */
package com.garvolia.common.android.j.prefs;

import android.content.SharedPreferences;

public class LongPreference extends Preference<Long> {
    public LongPreference(String key, Long defaultValue) {
        super(key, defaultValue);
    }

    public LongPreference(String key, Long defaultValue, boolean cached) {
        super(key, defaultValue, cached);
    }

    @Override
    protected Long readValue() {
        return pref().getLong(key, 0L);
    }

    @Override
    protected SharedPreferences.Editor writeValue(Long value) {
        // Preference.set applies this editor and handles null itself, so the value is never null
        // when it gets here.
        return pref().edit().putLong(key, value);
    }
}
