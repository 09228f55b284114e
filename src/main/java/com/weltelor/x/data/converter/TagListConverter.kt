/*
 * Lets Room keep a list of Tag values as one JSON array column via JsonCodec.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Tag
import com.weltelor.x.network.JsonCodec

class TagListConverter {

    @TypeConverter
    fun fromJson(json: String?): List<Tag>? {
        return try {
            json?.let {
                // The token supplies the generic list type, and a parse error or null input gives
                // null.
                JsonCodec.get().fromJson(json, TagListTypeToken().type)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(tags: List<Tag>?): String? {
        return tags?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
