package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.group.data.ToUserInfo
import com.weltelor.x.network.JsonCodec

class ToUserInfoConverter {
    /**
     * Room matches converters by type, so toJson below serves as this type's writer; read
     * errors yield null.
     */
    @TypeConverter
    fun fromJson(json: String?): ToUserInfo? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, ToUserInfo::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(toUserInfo: ToUserInfo?): String? {
        return toUserInfo?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
