/*
 * Supplies the common request header values that AppInfo declares, drawn from device, account,
 * location and connectivity state. Most values are read fresh on each access. The location string
 * is instead kept current by a subscription started in the constructor, and the device token is
 * cached in a string preference. The user agent is built once, when the companion is initialised,
 * from the OS release, the URL-encoded brand and model, and DeviceIdFactory.create().
 */
package com.weltelor.x.network

import android.os.Build
import com.weltelor.x.device.DeviceIdFactory
import com.weltelor.x.device.DeviceInfoManager
import com.weltelor.x.location.LocationHelper
import com.weltelor.x.network.info.AppInfo
import com.weltelor.x.repository.AccountRepository
import com.weltelor.app.utils.HMac
import com.garvolia.common.android.net.ConnectivityReceiver
import com.garvolia.common.android.j.prefs.StringPreference
import java.net.URLEncoder

class CommonHeaderProvider : AppInfo {

    private val imeiConfig = StringPreference("IMEI", "")
    /**
     * Allows only one fetch attempt per instance when the stored token is empty, so a device that
     * yields no ID is not queried on every request.
     */
    private var imeiFetchPending = true

    override val appVersion: String
        get() = "1.42.2"

    /**
     * Holds "0,0" until the first location emission arrives.
     */
    private var location: String = "0,0"

    init {
        LocationHelper.getLocationSubject()
            .hide()
            .subscribe {
                val pair = it as Pair<Double?, Double?>
                // A null coordinate becomes 0, so (31.2, null) gives "31.2,0" and (null, null)
                // gives "0,0".
                location = (pair.first ?: 0).toString() + "," + (pair.second ?: 0)
            }
    }

    override val geolocation: String
        get() = location

    override val authorization: String
        get() = HMac.hMac()

    override val contentType: String
        get() = "application/json; charset=utf-8"

    override val locale: String
        get() = "/"

    override val userAgent: String
        get() = USER_AGENT_STRING

    override val deviceToken: String?
        get() {
            // 优先从sp中获取imei，为空时只尝试重新获取一次
            var deviceToken = imeiConfig.get()
            if (deviceToken.isNullOrEmpty() && imeiFetchPending) {
                // The flag is cleared before the fetch, so a fetch that throws or returns nothing
                // is still not repeated by this instance.
                imeiFetchPending = false
                deviceToken = DeviceIdFactory.fetchDeviceId()
                // Only a non-empty ID is persisted; a null or empty result is returned for this
                // call without being stored.
                if (!deviceToken.isNullOrEmpty()) {
                    imeiConfig.set(deviceToken)
                }
            }
            return deviceToken
        }

    override val userId: Long
        get() = AccountRepository.getUserId()

    override val networkType: String
        get() = ConnectivityReceiver.getNetworkType()

    override val deviceModel: String
        get() = DeviceInfoManager.obtainDeviceId() ?: ""

    companion object {

        private val USER_AGENT_STRING = (
                "acmex/1.42.2 android/${Build.VERSION.RELEASE}" +
                        "/${URLEncoder.encode(Build.BRAND, "UTF-8")}" +
                        "/${URLEncoder.encode(Build.MODEL, "UTF-8")}" +
                        "/${DeviceIdFactory.create()}"
                )

        fun getUserAgentString(): String {
            return USER_AGENT_STRING
        }

        /** The Authorization header value, for callers outside the HTTP client (the web bridge). */
        fun getAuthorization(): String = HMac.hMac()
    }

}
