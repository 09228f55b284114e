package com.weltelor.x.testing

import com.weltelor.app.utils.HMac
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.info.AppInfo
import com.weltelor.x.network.interceptor.HeaderInterceptor
import stubs.backend.MoneyBackend

/**
 * The stand-in for the wallet, gift, receipt and greeting endpoints: one server per Robolectric
 * sandbox (the Api objects keep the base URL they were first built with), on a free loopback port.
 */
object Money {
    val server: MoneyBackend by lazy { MoneyBackend.start() }

    /** Points the app at the stand-in through EnvironmentConfig and sends requests as [userId]. */
    fun connect(userId: Long): MoneyBackend {
        EnvironmentConfig.persistEnv(server.domain())
        HeaderInterceptor.replaceInfo(UserHeaders(userId))
        return server
    }
}

/** The request headers of a logged-in user, signed in the app's HMAC form. */
class UserHeaders(override val userId: Long) : AppInfo {
    override val contentType = "application/json; charset=utf-8"
    override val userAgent = "acmex/1.42.2 android/test"
    override val appVersion = "1.42.2"
    override val deviceToken: String? = null
    override val authorization: String
        get() = "${HMac.SCHEME} id=$userId,ts=${System.currentTimeMillis() / 1000},sig=unsigned"
    override val locale = "/"
    override val deviceModel = ""
    override val geolocation = "0,0"
    override val networkType = "wifi"
}
