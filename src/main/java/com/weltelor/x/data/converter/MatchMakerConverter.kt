/*
 * Lets Room keep a MatchMaker column as JSON text via JsonCodec, with null passed through both
 * ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.MatchMaker
import com.weltelor.x.network.JsonCodec

class MatchMakerConverter {
    @TypeConverter
    fun fromJson(json: String?): MatchMaker? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, MatchMaker::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(matchMaker: MatchMaker?): String? {
        // Writing has no try, so an exception from the encoder reaches the caller.
        if (matchMaker == null) return null
        return JsonCodec.get().toJson(matchMaker)
    }
}
