/*
 * Lets Room keep a list of Relationship values as one JSON array column via JsonCodec.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Relationship
import com.weltelor.x.network.JsonCodec

class RelationshipListConverter {

    @TypeConverter
    fun fromJson(json: String?): List<Relationship>? {
        return try {
            json?.let {
                // The token carries the list's element type, and null input or a parse error
                // yields null.
                JsonCodec.get().fromJson(json, RelationshipListTypeToken().type)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(relationships: List<Relationship>?): String? {
        return relationships?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
