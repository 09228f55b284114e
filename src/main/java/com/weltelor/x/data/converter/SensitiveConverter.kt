/*
 * Lets Room keep a Sensitive column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Sensitive
import com.weltelor.x.network.JsonCodec

class SensitiveConverter {
    @TypeConverter
    fun fromJson(json: String?): Sensitive? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Sensitive::class.java)
            }
        } catch (e: Exception) {
            // Any parse exception is turned into a null result.
            null
        }
    }

    @TypeConverter
    fun toJson(sensitive: Sensitive?): String? {
        return sensitive?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
