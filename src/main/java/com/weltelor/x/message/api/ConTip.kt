/*
 * Read-only tip style, type and content strings, each defaulting to null.
 */
package com.weltelor.x.message.api

import androidx.annotation.Keep

@Keep
data class ConTip (
    val tipStyle: String? = null,
    val tipType: String? = null,
    val tipContent: String? = null,
)
