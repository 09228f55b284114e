package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.network.JsonCodec

class GroupNotifyConverter {
    /**
     * Room matches converters by parameter and return type, so toJson acts as the writer
     * despite its name.
     */
    @TypeConverter
    fun fromJson(json: String?): GroupNotify? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, GroupNotify::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(groupNotify: GroupNotify?): String? {
        return groupNotify?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
