package com.weltelor.x.network

import android.util.Log

/**
 * Log output of the network layer: the HTTP log lines and the exceptions that observers swallow.
 */
object NetworkLogger {
    private const val TAG = "Network"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logException(e: Throwable) {
        Log.w(TAG, e.message, e)
    }
}
