/*
 * Lets Room keep a single Relationship column as JSON text via JsonCodec, and null stays null both
 * ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Relationship
import com.weltelor.x.network.JsonCodec

class RelationshipConverter {
    @TypeConverter
    fun fromJson(json: String?): Relationship? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Relationship::class.java)
            }
        } catch (e: Exception) {
            // Parse failures are swallowed and returned as a null Relationship.
            null
        }
    }

    @TypeConverter
    fun toJson(relationship: Relationship?): String? {
        return relationship?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
