/*
 * Stores LikeCountData in shared preferences as a Gson JSON string, keyed per user by the current
 * user's id, which is read once when the store is built.
 */
package com.weltelor.x.like.data

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.j.prefs.Preference

/**
 * With no current user, the key ends in "null".
 */
class LikeCountStore : Preference<LikeCountData>("like_count_value_${UserRepository.getCurrentUser()?.id}", null)  {

    protected override fun writeValue(data: LikeCountData?): SharedPreferences.Editor = pref().edit().putString(key, JsonCodec.defaultGson().toJson(data))

    protected override fun readValue(): LikeCountData? {

        val value = pref().getString(key, null)

        // A missing value and malformed JSON both yield null.
        if (value != null) {
            try {
                return JsonCodec.defaultGson().fromJson(value, LikeCountData::class.java)
            } catch (e: JsonSyntaxException) {
                // 反序列化失败时返回 null
            }
        }

        return null
    }
}
