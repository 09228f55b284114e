/*
 * Feed entry pairing a contentType string with nullable activity, activity-list and post payloads;
 * it is not Parcelable.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class GroupFeed (
    var contentType: String = "",
    var activity: GroupActivity? = null,
    var activities: List<GroupActivity>? = null,
    var topPost: Post? = null,
    var post: Post? = null
) {
    /**
     * Values expected in contentType.
     */
    companion object {
        const val CONTENT_TYPE_GROUPS = "groups"

        const val CONTENT_TYPE_ACTIVITY = "activity"

        const val CONTENT_TYPE_POST = "post"
    }
}
