/*
 * Private reified wrappers around the shared Gson instance that turn any serialization or parsing
 * exception into a null result.
 */
package com.weltelor.app.utils

import com.weltelor.x.network.JsonCodec

private inline fun <reified T : Any> fromJson(json: String): T? {
    return try {
        JsonCodec.gson.fromJson(json, T::class.java)
    } catch (e: Exception) {
        null
    }
}

private inline fun <reified T : Any> toJson(obj: T): String? {
    return try {
        JsonCodec.gson.toJson(obj)
    } catch (e: Exception) {
        null
    }
}
