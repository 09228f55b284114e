/*
 * Carries one note's text, sender info, flower and optional Reference; Notification stores it in a
 * column through NoteConverter.
 */
package com.weltelor.x.notification.data

import androidx.annotation.Keep
import com.weltelor.x.data.Flower
import com.weltelor.x.group.data.NotifyUserInfo

@Keep
data class Note(
        var textContent: String? = null,
        var sendUserInfo: NotifyUserInfo? = null,
        var flower: Flower? = null,
        var noteType: Int = TYPE_DEFAULT,
        var reference: Reference? = null,
) {
    /**
     * These are the values for noteType; a Note built without arguments has TYPE_DEFAULT (0).
     */
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_REFERENCE = 1
    }
}
