/*
 * Lets Room keep an Audio column as JSON text via JsonCodec, and null stays null both ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Audio
import com.weltelor.x.network.JsonCodec

class AudioConverter {
    @TypeConverter
    fun fromJson(json: String?): Audio? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Audio::class.java)
        } catch (e: Exception) {
            // Unparseable stored text reads back as null instead of throwing.
            null
        }
    }

    @TypeConverter
    fun toJson(audio: Audio?): String? {
        if (audio == null) return null
        return JsonCodec.get().toJson(audio)
    }
}
