/*
 * Lets Room keep a Promotion column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.Promotion
import com.weltelor.x.network.JsonCodec

class PromotionConverter {
    @TypeConverter
    fun fromJson(json: String?): Promotion? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Promotion::class.java)
            }
        } catch (e: Exception) {
            // Unparseable stored JSON reads back as a null Promotion.
            null
        }
    }

    @TypeConverter
    fun toJson(promotion: Promotion?): String? {
        return promotion?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
