/*
 * Request pairing a required bizToken and data string with an optional type.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class FaceLiveDataReq(
    var bizToken: String,
    var data: String,
    var type: String? = null
)
