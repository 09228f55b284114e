/*
 * Immutable holder for optional content text, highlight strings and a title.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class DynamicWord(
    val content: String? = null,
    val highLights: List<String>? = null,
    val title: String? = null,
)
