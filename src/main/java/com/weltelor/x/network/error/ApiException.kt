package com.weltelor.x.network.error

import com.weltelor.x.network.model.ErrorResponse

/**
 * The app's own form of every failed request. A business error carries the server's code and
 * message in [errorResponse]; the message then reads as the server's message.
 */
class ApiException(cause: Throwable, val errorType: ErrorType) : Exception(cause) {

    var errorResponse: ErrorResponse? = null

    val code: Int?
        get() = errorResponse?.code

    override val message: String?
        get() = errorResponse?.msg ?: cause?.message
}
