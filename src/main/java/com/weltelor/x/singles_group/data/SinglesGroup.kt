/*
 * Parcelable group made of an optional chief ID and an optional mutable list of users.
 */
package com.weltelor.x.singles_group.data

import android.os.Parcelable

import androidx.annotation.Keep

import com.weltelor.x.db.user.User

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SinglesGroup(
    var chiefID: Long? = null,
    var singles: MutableList<User>? = null
) : Parcelable
