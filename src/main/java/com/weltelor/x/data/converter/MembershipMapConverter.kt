/*
 * Lets Room keep a map from String keys to Membership values as one JSON text column via
 * JsonCodec.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Membership
import com.weltelor.x.network.JsonCodec

class MembershipMapConverter {
    @TypeConverter
    fun fromJson(json: String?): Map<String, Membership>? {
        return try {
            json?.let {
                // The token keeps the map's generic type, since a Class alone would lose the
                // Membership value type.
                JsonCodec.get().fromJson(json, MembershipMapTypeToken().type)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(membershipMap: Map<String, Membership>?): String? {
        return membershipMap?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
