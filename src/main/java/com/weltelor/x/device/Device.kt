/*
 * Describes the app and OS reported by a device, along with a list of named identifiers.
 */
package com.weltelor.x.device

import androidx.annotation.Keep

@Keep
data class Device(
        var appVersion: String?,
        var appBuild: String?,
        var osName: String,
        var osVersion: String,
        var identifiers: List<DeviceIdentifier>
) {
    companion object {
        const val UUID = "uuid"
        const val IMEI = "imei"
        const val MEID = "meid"
        const val OAID = "oaid"
        const val ONEID = "oneid"
    }
}
