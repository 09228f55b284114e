/*
 * Lets Room keep a list of UserMedia values as one JSON array column via JsonCodec.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.network.JsonCodec

class UserMediaListConverter {

    @TypeConverter
    fun fromJson(json: String?): List<UserMedia>? {
        return try {
            json?.let {
                // The token keeps the UserMedia element type, and null input or a parse error
                // gives null.
                JsonCodec.get().fromJson(json, UserMediaListTypeToken().type)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(medias: List<UserMedia>?): String? {
        return medias?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
