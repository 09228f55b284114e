/*
 * Lets Room store a Message in a column as JSON text, using the shared JsonCodec in both
 * directions.
 */
package com.weltelor.x.message.data

import androidx.room.TypeConverter
import com.weltelor.x.network.JsonCodec

class MessageConverter {

    @TypeConverter
    fun decodeMessage(body: String?): Message? {
        try {
            return body?.let {
                JsonCodec.get().fromJson(it, Message::class.java)
            }
        } catch (ignored: Exception) {
            // If parsing fails for any reason, this returns null, so a malformed stored value
            // reads as no message.
            return null
        }
    }

    @TypeConverter
    fun encodeMessage(message: Message?): String? {
        return message?.let {
            return JsonCodec.get().toJson(it)
        }
    }

}
