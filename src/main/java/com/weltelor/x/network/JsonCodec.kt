/*
 * Holds a single Gson built once with a Date adapter, and every accessor, whatever its name,
 * returns that same instance. The helpers below read and write through it, and only the two
 * fromJson helpers guard against null or empty input.
 */
package com.weltelor.x.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.internal.bind.util.ISO8601Utils
import java.lang.reflect.Type
import java.text.ParsePosition
import java.util.Date

/**
 * The one Gson that the app, its Room converters and Retrofit share. Dates travel as ISO 8601
 * text; a number is read as epoch milliseconds.
 */
object JsonCodec {

    private val sharedGson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateAdapter)
            .create()

    /** The shared Gson (fromJson/toJson). */
    @JvmStatic
    fun get(): Gson = sharedGson

    /**
     * Another name for the same instance; despite its name, it builds no new Gson.
     */
    @JvmStatic
    fun create(): Gson = sharedGson

    @JvmStatic
    fun defaultGson(): Gson = sharedGson

    @JvmStatic
    fun getGson(): Gson = sharedGson

    @get:JvmName("gson")
    val gson: Gson
        get() = sharedGson

    /**
     * Returns the object itself, for callers that expect an instance.
     */
    @JvmStatic
    fun getInstance(): JsonCodec = this

    @JvmStatic
    fun instance(): JsonCodec = this

    /** A null or empty text gives null. */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Only null and "" are caught here; malformed text still reaches Gson, which throws
        // JsonSyntaxException.
        if (json.isNullOrEmpty()) return null
        return sharedGson.fromJson(json, clazz)
    }

    fun <T> fromJson(json: String?, type: Type): T? {
        if (json.isNullOrEmpty()) return null
        return sharedGson.fromJson(json, type)
    }

    fun toJson(obj: Any?): String = sharedGson.toJson(obj)

    /**
     * Unlike fromJson, this has no empty check.
     */
    fun <T> parse(json: String, clazz: Class<T>): T = sharedGson.fromJson(json, clazz)

    fun toString(obj: Any): String = sharedGson.toJson(obj)

    private object DateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
        override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            // Writes UTC with milliseconds; for example, epoch 0 becomes
            // "1970-01-01T00:00:00.000Z".
            return JsonPrimitive(ISO8601Utils.format(src, true))
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
            // A JSON object or array has no primitive form and fails here, before the number
            // check.
            val primitive = json.asJsonPrimitive
            // A number is taken as milliseconds; for example, 1500 gives 1.5 seconds after the
            // epoch.
            if (primitive.isNumber) return Date(primitive.asLong)
            try {
                return ISO8601Utils.parse(primitive.asString, ParsePosition(0))
            } catch (e: Exception) {
                // Any parse failure is rethrown as JsonParseException carrying the text that
                // failed.
                throw JsonParseException(primitive.asString, e)
            }
        }
    }
}
