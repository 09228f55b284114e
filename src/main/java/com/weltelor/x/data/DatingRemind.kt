/*
 * Parcelable reminder with a text value and a userDatingId; they default to an empty string, -1
 * and canComment false.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class DatingRemind constructor(
        var value: String = "",
        var userDatingId: Long = -1,
        /**
         * 是否可以评论
         */
        var canComment: Boolean = false
) : Parcelable
