/*
 * Lets Room keep a Singles column as JSON text via JsonCodec, with null passed through both ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Singles
import com.weltelor.x.network.JsonCodec

class SinglesConverter {
    @TypeConverter
    fun fromJson(json: String?): Singles? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Singles::class.java)
        } catch (e: Exception) {
            // Malformed stored JSON yields null instead of an exception.
            null
        }
    }

    @TypeConverter
    fun toJson(singles: Singles?): String? {
        if (singles == null) return null
        return JsonCodec.get().toJson(singles)
    }
}
