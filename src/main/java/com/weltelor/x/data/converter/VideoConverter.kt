/*
 * Lets Room keep a Video column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Video
import com.weltelor.x.network.JsonCodec

class VideoConverter {
    @TypeConverter
    fun fromJson(json: String?): Video? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Video::class.java)
        } catch (e: Exception) {
            // A stored value that fails to parse comes back as null.
            null
        }
    }

    @TypeConverter
    fun toJson(video: Video?): String? {
        if (video == null) return null
        return JsonCodec.get().toJson(video)
    }
}
