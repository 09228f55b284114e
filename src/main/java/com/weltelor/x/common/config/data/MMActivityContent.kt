/*
 * Mutable title, subtitle and avatar strings, each null until set.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class MMActivityContent(
    var title: String? = null,
    var subTitle: String? = null,
    var avatar: String? = null,
)
