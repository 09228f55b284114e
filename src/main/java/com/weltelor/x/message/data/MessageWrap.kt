/*
 * Bundles a mutable message list with an optional map from Long keys to Boolean flags.
 */
package com.weltelor.x.message.data

import androidx.annotation.Keep

@Keep
data class MessageWrap(
    var messages: MutableList<Message> = mutableListOf(),
    var userInfos: Map<Long, Boolean>? = null
)
