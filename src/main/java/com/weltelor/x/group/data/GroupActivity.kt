/*
 * Parcelable activity record that nests an optional Group and GroupTag; every field is mutable and
 * has a default, so it can be built with no arguments.
 */
package com.weltelor.x.group.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class GroupActivity(
    var id: Long = 0L,
    var groupInfo: Group? = null,
    var groupTag: GroupTag? = null,
    var title: String = "",
    var description: String = "",
    var background: String? = null,
    var postNum: Int? = null,
    var participateNum: Int? = null,
    var status: String = ""
) : Parcelable
