/*
 * Lets Room keep a Reference column as JSON text via JsonCodec, and null stays null on read and
 * write.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.notification.data.Reference

class ReferenceConverter {

    @TypeConverter
    fun fromJson(json: String?): Reference? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Reference::class.java)
            }
        } catch (e: Exception) {
            // A stored string that fails to parse yields a null Reference.
            null
        }
    }

    @TypeConverter
    fun toJson(reference: Reference?): String? {
        return reference?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
