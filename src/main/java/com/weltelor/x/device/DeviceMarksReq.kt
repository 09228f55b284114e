/*
 * Request body carrying one string field, smnd; @Keep keeps its name from being renamed.
 */
package com.weltelor.x.device

import androidx.annotation.Keep

@Keep
data class DeviceMarksReq(
        var smnd: String
)
