/*
 * Lets Room keep a DatingRemind column as JSON text via JsonCodec, turning null into null both
 * ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.DatingRemind
import com.weltelor.x.network.JsonCodec

class DatingRemindConverter {

    @TypeConverter
    fun fromJson(json: String?): DatingRemind? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, DatingRemind::class.java)
            }
        } catch (e: Exception) {
            // Malformed JSON in the column reads as a null DatingRemind, not an exception.
            null
        }
    }

    @TypeConverter
    fun toJson(datingRemind: DatingRemind?): String? {
        return datingRemind?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
