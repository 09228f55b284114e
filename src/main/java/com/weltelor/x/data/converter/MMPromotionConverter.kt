/*
 * Lets Room keep an MMPromotion column as JSON text via JsonCodec, and null stays null in both
 * directions.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.MMPromotion
import com.weltelor.x.network.JsonCodec

class MMPromotionConverter {
    @TypeConverter
    fun fromJson(json: String?): MMPromotion? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(it, MMPromotion::class.java)
            }
        } catch (e: Exception) {
            // Malformed stored JSON yields null rather than ending the read with an exception.
            null
        }
    }

    @TypeConverter
    fun toJson(mmPromotion: MMPromotion?): String? {
        return mmPromotion?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
