/*
 * Lets Room keep a Text column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Text
import com.weltelor.x.network.JsonCodec

class TextConverter {
    @TypeConverter
    fun fromJson(json: String?): Text? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Text::class.java)
            }
        } catch (e: Exception) {
            // Parse failures read back as a null Text.
            null
        }
    }

    @TypeConverter
    fun toJson(text: Text?): String? {
        return text?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
