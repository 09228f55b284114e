/*
 * Mutable switch plus URL; open defaults to false, url to null.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class ExamConfig(
    var open: Boolean? = false,
    var url: String? = null,
)
