/*
 * Lets Room keep an Info column as JSON text via JsonCodec, with null passed through unchanged.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Info
import com.weltelor.x.network.JsonCodec

class InfoConverter {
    @TypeConverter
    fun fromJson(json: String?): Info? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Info::class.java)
        } catch (e: Exception) {
            // Parse failures are swallowed and reported as a null Info.
            null
        }
    }

    @TypeConverter
    fun toJson(info: Info?): String? {
        if (info == null) return null
        return JsonCodec.get().toJson(info)
    }
}
