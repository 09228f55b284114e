/*
 * Stores a Date as a long. Preference.get reads it only when the key exists, so the 0 fallback
 * does not surface as the epoch from there.
 */
package com.garvolia.common.android.j.prefs

import android.content.SharedPreferences
import java.util.Date

/** A date kept as its epoch milliseconds. */
class DatePreference(key: String, default: Date?, cached: Boolean = false) : Preference<Date>(key, default, cached) {

    override fun readValue(): Date = Date(pref().getLong(key, 0L))

    override fun writeValue(value: Date): SharedPreferences.Editor = pref().edit().putLong(key, value.time)
}
