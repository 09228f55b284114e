/*
 * Lets Room keep an Image column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Image
import com.weltelor.x.network.JsonCodec

class ImageConverter {
    @TypeConverter
    fun fromJson(json: String?): Image? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Image::class.java)
            }
        } catch (e: Exception) {
            // A stored value that fails to parse comes back as null.
            null
        }
    }

    @TypeConverter
    fun toJson(image: Image?): String? {
        return image?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
