/*
 * Stores a Config in shared preferences as a JSON string under this preference's key. It is read
 * and written through the shared Gson instance from JsonCodec.
 */
package com.weltelor.x.common.config.data

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.j.prefs.Preference

class SavedConfig : Preference<Config>("saved_config", null, true, "saved_config_pref") {

    override fun readValue(): Config? {
        val json = pref().getString(key, null)
        if (json == null)
            return null
        // Malformed JSON is treated like a missing entry, so callers get null rather than an
        // exception.
        return try {
            JsonCodec.defaultGson().fromJson(json, Config::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    override fun writeValue(t: Config): SharedPreferences.Editor {
        // The edit is only staged here and not committed.
        return pref().edit().putString(key, JsonCodec.defaultGson().toJson(t));
    }

}
