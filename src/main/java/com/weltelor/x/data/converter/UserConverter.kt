/*
 * Lets Room keep a User column as JSON text via JsonCodec, and null maps to null either way.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.User
import com.weltelor.x.network.JsonCodec

class UserConverter {
    @TypeConverter
    fun fromJson(json: String?): User? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, User::class.java)
            }
        } catch (e: Exception) {
            // A parse exception returns null rather than failing the read.
            null
        }
    }

    @TypeConverter
    fun toJson(user: User?): String? {
        return user?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
