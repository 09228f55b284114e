/*
 * Stores a SinglesGroup as a JSON string in shared preferences through JsonCodec's default Gson,
 * and parses it back on read.
 */
package com.weltelor.x.singles_group.data

import android.content.SharedPreferences

import com.google.gson.JsonSyntaxException
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.j.prefs.Preference

class SavedSinglesGroupPref(userID: Long) : Preference<SinglesGroup>("${userID}_saved_singles_group", null, true, "saved_singles_group_pref") {
    /**
     * Returns the editor without applying it, so the value is saved only once the caller commits
     * or applies that editor.
     */
    override fun writeValue(t: SinglesGroup): SharedPreferences.Editor {
        return pref().edit().putString(key, JsonCodec.defaultGson().toJson(t))
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON, so a
     * corrupt entry reads as absent instead of throwing.
     */
    override fun readValue(): SinglesGroup? {
        val content = pref().getString(key, null)
        if (content != null) {
            try {
                return JsonCodec.defaultGson().fromJson(content, SinglesGroup::class.java)
            } catch (e: JsonSyntaxException) {
                return null
            }
        }
        return null
    }
}
