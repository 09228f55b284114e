/*
 * Lets Room keep a Membership column as JSON text via JsonCodec, reading through a
 * MembershipTypeToken.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Membership
import com.weltelor.x.network.JsonCodec

class MembershipConverter {
    @TypeConverter
    fun fromJson(json: String?): Membership? {
        return try {
            json?.let {
                // The token's type names Membership as the parse target, and null input or a parse
                // error gives null.
                JsonCodec.get().fromJson(it, MembershipTypeToken().type)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(membership: Membership?): String? {
        return membership?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
