/*
 * Stores a Boolean under its key through Preference's read and write hooks. Preference.get reads
 * only when the key is present, so the false fallback is not reached from there.
 */
package com.garvolia.common.android.j.prefs;

import android.content.SharedPreferences;

public class BooleanPreference extends Preference<Boolean> {
    public BooleanPreference(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    public BooleanPreference(String key, Boolean defaultValue, boolean cached) {
        super(key, defaultValue, cached);
    }

    @Override
    protected Boolean readValue() {
        return pref().getBoolean(key, false);
    }

    @Override
    protected SharedPreferences.Editor writeValue(Boolean value) {
        // The editor is returned without being applied; Preference.set applies it and sends null
        // values to remove instead.
        return pref().edit().putBoolean(key, value);
    }
}
