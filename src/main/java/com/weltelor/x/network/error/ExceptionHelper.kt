package com.weltelor.x.network.error

import com.google.gson.JsonParseException
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.network.model.ErrorResponse
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException

/**
 * Turns whatever a request threw into an [ApiException]. An HTTP error whose body is the server's
 * `{"code": .., "msg": ..}` becomes a business error with that code and message.
 */
object ExceptionHelper {

    @JvmStatic
    fun handleException(e: Throwable): ApiException {
        if (e is ApiException) return e
        return when (e) {
            is HttpException -> fromHttpException(e)
            is InterruptedIOException -> ApiException(e, ErrorType.TIMEOUT_ERROR)
            is IOException -> ApiException(e, ErrorType.NETWORK_ERROR)
            is JsonParseException -> ApiException(e, ErrorType.PARSE_ERROR)
            else -> ApiException(e, ErrorType.UNKNOWN_ERROR)
        }
    }

    private fun fromHttpException(e: HttpException): ApiException {
        val body = try {
            e.response()?.errorBody()?.string()
        } catch (io: IOException) {
            null
        }
        val errorResponse = try {
            JsonCodec.fromJson(body, ErrorResponse::class.java)
        } catch (parse: Exception) {
            null
        }
        // A body without a code (e.g. a proxy's HTML page) is no business error.
        if (errorResponse == null || body?.contains("\"code\"") != true) {
            return ApiException(e, ErrorType.HTTP_ERROR)
        }
        return ApiException(e, ErrorType.API_BUSINESS_ERROR).apply { this.errorResponse = errorResponse }
    }
}
