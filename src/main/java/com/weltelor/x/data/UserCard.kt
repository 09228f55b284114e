/*
 * Parcelable holder of an optional user ID, null when unset.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class UserCard (
        var userID: Long? = null
) : Parcelable
