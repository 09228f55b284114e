package com.weltelor.x.network.error

import io.reactivex.functions.Consumer

/**
 * The error handler as an Rx error consumer, plus the session codes that the business callbacks
 * never see (the user-status path handles them).
 */
object ErrorHandler {

    /** The access token is missing, expired or revoked. */
    const val CODE_AUTH_FAILED = 401
    /** The account is banned. */
    const val CODE_BANNED = 403
    /** This app version is no longer served. */
    const val CODE_OLD_VERSION = 426

    @JvmStatic
    fun isSessionErrorCode(code: Int): Boolean {
        return code == CODE_AUTH_FAILED || code == CODE_BANNED || code == CODE_OLD_VERSION
    }

    @JvmField
    val instance: Consumer<Throwable> = Consumer { ErrorHandler2.handleDefault(it) }

    @JvmStatic
    fun handleDefault(error: Throwable?) = ErrorHandler2.handleDefault(error)

    @JvmStatic
    fun dispatch(error: Throwable?, onBusinessError: ((Int, String) -> Unit)?, onNetError: ((ErrorType, String) -> Unit)?) =
            ErrorHandler2.dispatch(error, onBusinessError, onNetError)
}
