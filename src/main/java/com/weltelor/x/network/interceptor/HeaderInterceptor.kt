/*
 * Stamps each outgoing request with headers from a shared AppInfo and learns the server clock from
 * each response's date header. The companion holds this state for the whole process. replaceInfo
 * swaps the AppInfo. intercept records the server time together with the elapsed-realtime instant
 * it arrived, and currentDate and its aliases extend that instant to estimate the present server
 * time.
 */
package com.weltelor.x.network.interceptor

import android.os.SystemClock
import com.weltelor.x.network.info.AppInfo
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpDate
import java.util.Date

class HeaderInterceptor : Interceptor {

    companion object {
        /**
         * Null until replaceInfo sets it; while it is null, requests go out with no headers added.
         */
        private var info: AppInfo? = null

        /**
         * Both values stay -1 until a response with a parsable date header arrives, and they are
         * always written together under lock.
         */
        @Volatile
        private var syncElapsedMillis = -1L

        @Volatile
        private var serverTimeMillis = -1L

        private val lock = Any()

        @JvmStatic
        fun init() {
        }

        @JvmStatic
        fun replaceInfo(info: AppInfo?) {
            this.info = info
        }

        @JvmStatic
        fun currentInfo(): AppInfo? {
            return info
        }

        // Server time estimated from the last "date" response header plus the elapsed time since
        @JvmStatic
        val currentDate: Date
            get() {
                // Example: a header time of 12:00:00 recorded at elapsed 5000 ms, read at elapsed
                // 8000 ms, gives 12:00:03. elapsedRealtime keeps counting through changes to the
                // device clock, so the estimate ignores the phone's wall time.
                if (serverTimeMillis > 0) {
                    val millis = synchronized(lock) {
                        serverTimeMillis + (SystemClock.elapsedRealtime() - syncElapsedMillis)
                    }
                    return Date(millis)
                }
                // No server time has been seen yet, so the device clock is used.
                return Date()
            }

        /** The server clock under the other names its readers use. */
        @JvmStatic
        fun getCurrentTime(): Date = currentDate

        @JvmStatic
        fun currentTime(): Date = currentDate

        @JvmStatic
        fun getServerTime(): Date = currentDate

        @JvmStatic
        fun getServerDate(): Date = currentDate

        @JvmStatic
        fun serverDate(): Date = currentDate

        @JvmStatic
        fun now(): Date = currentDate
    }


    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()

        // header() replaces any value already set under the same name, so these values override
        // ones the caller supplied.
        info?.let { info ->
            builder.header("Content-Type", info.contentType)
            builder.header("User-Agent", info.userAgent)
            info.deviceToken?.let { builder.header("DeviceToken", it) }
            builder.header("Weltelor-X-User-ID", info.userId.toString())
            builder.header("Authorization", info.authorization)
            builder.header("Geolocation", info.geolocation)
            builder.header("Network", info.networkType)
            builder.header("Device", info.deviceModel)
        }

        val response = chain.proceed(builder.build())

        // A missing or unparsable date header leaves the previous sync in place.
        response.header("date")?.let { dateStr ->
            HttpDate.parse(dateStr)?.let { serverDate ->
                synchronized(lock) {
                    syncElapsedMillis = SystemClock.elapsedRealtime()
                    serverTimeMillis = serverDate.time
                }
            }
        }

        return response
    }
}
