/*
 * Lets Room keep a DatingCard column as JSON text via JsonCodec, and null stays null on read and
 * write.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.DatingCard
import com.weltelor.x.network.JsonCodec

class DatingCardConverter {

    @TypeConverter
    fun fromJson(json: String?): DatingCard? {
        return try {
            // With let inside the try, a null column skips parsing and a parse exception also
            // returns null.
            json?.let {
                JsonCodec.get().fromJson(json, DatingCard::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(datingCard: DatingCard?): String? {
        return datingCard?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
