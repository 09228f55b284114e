/*
 * Holds a banner on/off flag and an optional banner list.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class BannerInfo(
    var open : Boolean = false,
    var list: List<Banner>? = null
)
