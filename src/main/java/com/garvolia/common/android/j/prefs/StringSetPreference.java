/*
 * Keeps a set of strings under key in the shared preferences: a missing entry reads back as null,
 * and a write returns an editor that is not yet committed or applied.
 */
package com.garvolia.common.android.j.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public class StringSetPreference extends Preference<Set<String>> {
    public StringSetPreference(String key, Set<String> defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Set<String> readValue() {
        return pref().getStringSet(key, null);
    }

    @Override
    protected SharedPreferences.Editor writeValue(Set<String> value) {
        return pref().edit().putStringSet(key, value);
    }
}
