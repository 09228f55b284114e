package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.group.data.NotifyUserInfo
import com.weltelor.x.network.JsonCodec

class NotifyUserInfoConverter {
    /**
     * Room pairs converters by type, so toJson below is this type's writer, and read errors
     * become null.
     */
    @TypeConverter
    fun fromJson(json: String?): NotifyUserInfo? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, NotifyUserInfo::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(notifyUserInfo: NotifyUserInfo?): String? {
        return notifyUserInfo?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
