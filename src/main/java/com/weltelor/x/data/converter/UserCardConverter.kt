/*
 * Lets Room keep a UserCard column as JSON text via JsonCodec, and null stays null on read and
 * write.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.UserCard
import com.weltelor.x.network.JsonCodec

class UserCardConverter {

    @TypeConverter
    fun fromJson(json: String?): UserCard? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, UserCard::class.java)
            }
        } catch (e: Exception) {
            // Stored JSON that cannot be parsed becomes a null UserCard.
            null
        }
    }

    @TypeConverter
    fun toJson(userCard: UserCard?): String? {
        return userCard?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
