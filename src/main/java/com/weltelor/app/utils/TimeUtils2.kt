package com.weltelor.app.utils

import com.weltelor.x.network.interceptor.HeaderInterceptor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Day-level readings of the server clock: today's key and the start of today. */
object TimeUtils2 {

    @JvmStatic
    fun getServerDate(): Date = HeaderInterceptor.currentDate

    /** Today on the server clock as "yyyy-MM-dd", one value per calendar day. */
    @JvmStatic
    fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getServerDate())

    /** Midnight at the start of today (server clock, local time zone). */
    @JvmStatic
    fun todayStart(): Date {
        val calendar = Calendar.getInstance()
        calendar.time = getServerDate()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }
}
