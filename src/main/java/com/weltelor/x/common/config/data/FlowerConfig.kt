/*
 * Two nullable Boolean flags, each defaulting to false rather than null.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class FlowerConfig(
    var flower_00: Boolean? = false,
    var flower_01: Boolean? = false,
)
