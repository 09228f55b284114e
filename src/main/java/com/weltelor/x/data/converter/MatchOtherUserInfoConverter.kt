/*
 * Lets Room keep a MatchOtherUserInfo column as JSON text via JsonCodec, and null stays null on
 * read and write.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.message.data.MatchOtherUserInfo
import com.weltelor.x.network.JsonCodec

class MatchOtherUserInfoConverter {
    @TypeConverter
    fun fromJson(json: String?): MatchOtherUserInfo? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(it, MatchOtherUserInfo::class.java)
            }
        } catch (e: Exception) {
            // Any exception while parsing, such as malformed or mismatched JSON, becomes a null
            // result.
            null
        }
    }

    @TypeConverter
    fun toJson(matchOtherUserInfo: MatchOtherUserInfo?): String? {
        return matchOtherUserInfo?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
