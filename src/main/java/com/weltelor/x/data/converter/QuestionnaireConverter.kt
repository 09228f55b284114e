/*
 * Lets Room keep a Questionnaire column as JSON text via JsonCodec, with null passing through on
 * read and write.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.message.data.Questionnaire
import com.weltelor.x.network.JsonCodec

class QuestionnaireConverter {
    @TypeConverter
    fun fromJson(json: String?): Questionnaire? {
        return try {
            json?.let {
                JsonCodec.get().fromJson(it, Questionnaire::class.java)
            }
        } catch (e: Exception) {
            // Malformed stored JSON becomes null rather than an exception.
            null
        }
    }

    @TypeConverter
    fun toJson(questionnaire: Questionnaire?): String? {
        return questionnaire?.let {
            JsonCodec.get().toJson(it)
        }
    }
}
