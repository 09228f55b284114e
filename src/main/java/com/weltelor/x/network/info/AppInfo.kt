/*
 * Supplies the client and user values that HeaderInterceptor copies into request headers on every
 * call.
 */
package com.weltelor.x.network.info

interface AppInfo {
    val contentType: String
    val userAgent: String
    val appVersion: String
    val deviceToken: String?
    val userId: Long
    val authorization: String
    val locale: String
    val deviceModel: String
    val geolocation: String
    val networkType: String
}
