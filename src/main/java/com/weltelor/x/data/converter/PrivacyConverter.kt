/*
 * Lets Room keep a Privacy column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.setting.Privacy
import com.weltelor.x.network.JsonCodec

class PrivacyConverter {
    @TypeConverter
    fun fromJson(json: String?): Privacy? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Privacy::class.java)
        } catch (e: Exception) {
            // Failed parses become a null Privacy instead of breaking the query.
            null
        }
    }

    @TypeConverter
    fun toJson(privacy: Privacy?): String? {
        if (privacy == null) return null
        return JsonCodec.get().toJson(privacy)
    }
}
