/*
 * Message fields that are all nullable and default to null; unlike Note, flowers are a count and
 * the other user is an id.
 */
package com.weltelor.x.notification.data

import androidx.annotation.Keep

@Keep
data class NoteMessage(
        var otherUserId: Long? = null,
        var textContent: String? = null,
        var flowerNum: Int? = null,
        var noteType: Int? = null,
        var reference: Reference? = null,
        var source: Int? = null
)
