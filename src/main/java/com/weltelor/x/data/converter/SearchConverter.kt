/*
 * Lets Room keep a Search column as JSON text via JsonCodec, passing null through in both
 * directions.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.setting.Search
import com.weltelor.x.network.JsonCodec

class SearchConverter {
    @TypeConverter
    fun fromJson(json: String?): Search? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Search::class.java)
        } catch (e: Exception) {
            // Stored text that fails to parse reads as a null Search.
            null
        }
    }

    @TypeConverter
    fun toJson(search: Search?): String? {
        if (search == null) return null
        return JsonCodec.get().toJson(search)
    }
}
