/*
 * Reads and writes one String entry of the shared preferences under key: a missing entry reads
 * back as null, and a write returns an editor that is not yet committed or applied.
 */
package com.garvolia.common.android.j.prefs;

import android.content.SharedPreferences;

public class StringPreference extends Preference<String> {
    public StringPreference(String key, String defaultValue) {
        super(key, defaultValue);
    }

    public StringPreference(String key, String defaultValue, boolean cached) {
        super(key, defaultValue, cached);
    }

    @Override
    protected String readValue() {
        return pref().getString(key, null);
    }

    @Override
    protected SharedPreferences.Editor writeValue(String value) {
        return pref().edit().putString(key, value);
    }
}
