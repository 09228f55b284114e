/*
 * Holder for a push message's type string, which is null when it is absent.
 */
package com.weltelor.x.push

import androidx.annotation.Keep

@Keep
data class MessageType(
    val type: String? = null
)
