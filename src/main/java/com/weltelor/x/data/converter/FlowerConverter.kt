/*
 * Lets Room keep a Flower column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Flower
import com.weltelor.x.network.JsonCodec

class FlowerConverter {
    @TypeConverter
    fun fromJson(json: String?): Flower? {
        // Null returns before the try, so only real text reaches the parser.
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Flower::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(flower: Flower?): String? {
        if (flower == null) return null
        return JsonCodec.get().toJson(flower)
    }
}
