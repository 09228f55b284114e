/*
 * Holds one identifier as a name and token pair for inclusion in Device.identifiers.
 */
package com.weltelor.x.device

import androidx.annotation.Keep

@Keep
data class DeviceIdentifier(
        var name: String,
        var token: String
)
