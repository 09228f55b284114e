package com.weltelor.app.utils

import com.weltelor.x.network.interceptor.HeaderInterceptor
import java.util.Date

/**
 * The current time on the server's clock (the last response's date header plus the time elapsed
 * since), for the times the app stamps on its own records.
 */
object TimeUtils {

    @JvmStatic
    fun now(): Date = HeaderInterceptor.currentDate

    /** The server time now, in milliseconds. */
    @JvmStatic
    val timestampWithMillis: Long
        get() = now().time
}
