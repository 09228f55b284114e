/*
 * Holds one dating record with user ids, time ranges, a nested body and an action string, so it
 * can be passed between Android components as a Parcelable.
 */
package com.weltelor.x.dating.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
@Parcelize
data class Dating (
        val id: Long = -1L,
        var userID: Long = -1L,
        var datingUserID: Long = -1L,
        var datingID: Long = -1L,
        var roomToken: String? = null,
        var comment: String? = null,
        var datingTime: List<TimeRange>? = null,
        var since: Long = 0L,
        var dating: DatingBody? = null,
        var action: String? = null,
        var createdTime: Date? = null,
        @Transient
        var isNeedCountDown: Boolean = false,
        @Transient
        var updated: Boolean = false,
        @Transient
        var refreshedTime: Boolean = false) : Parcelable {

    /**
     * Zero tells Android that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val ACTION_CONFIRM = "confirm"
        const val ACTION_REJECT = "reject"
        const val ACTION_COMMENT = "comment"
        const val ACTION_CANCEL = "cancel"
        const val ACTION_UPDATETIME = "updatetime"
    }
}
