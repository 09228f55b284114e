/*
 * Stores an Activity in shared preferences as JSON, using the same preference name as SavedConfig
 * but a separate key. The read and write paths mirror SavedConfig.
 */
package com.weltelor.x.common.config.data

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.j.prefs.Preference

class SavedSplashActivity : Preference<Activity>("saved_splash_activity", null, true, "saved_config_pref") {
    override fun readValue(): Activity? {
        val json = pref().getString(key, null)
        if (json == null)
            return null
        // A stored string that Gson cannot parse yields null, the same result as no entry.
        return try {
            JsonCodec.defaultGson().fromJson(json, Activity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    override fun writeValue(t: Activity): SharedPreferences.Editor {
        // Returns the editor without applying or committing it.
        return pref().edit().putString(key, JsonCodec.defaultGson().toJson(t));
    }

}
