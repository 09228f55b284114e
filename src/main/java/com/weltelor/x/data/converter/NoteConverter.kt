/*
 * Lets Room keep a Note column as JSON text via JsonCodec, and null stays null both ways.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.notification.data.Note

class NoteConverter {
    @TypeConverter
    fun fromJson(json: String?): Note? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(json, Note::class.java)
            }
        } catch (e: Exception) {
            // Parse errors on stored text read back as a null Note.
            null
        }
    }

    @TypeConverter
    fun toJson(note: Note?): String? {
        return note?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
