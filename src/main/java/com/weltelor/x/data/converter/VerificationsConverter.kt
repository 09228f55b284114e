/*
 * Lets Room keep a Verifications column as JSON text via JsonCodec, with null passed through both
 * ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.network.JsonCodec

class VerificationsConverter {
    @TypeConverter
    fun fromJson(json: String?): Verifications? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Verifications::class.java)
        } catch (e: Exception) {
            // Unparseable stored text reads as null instead of throwing.
            null
        }
    }

    @TypeConverter
    fun toJson(verifications: Verifications?): String? {
        if (verifications == null) return null
        return JsonCodec.get().toJson(verifications)
    }
}
