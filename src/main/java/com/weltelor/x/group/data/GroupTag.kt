/*
 * Parcelable tag linked to its group through groupId, so it can go in Bundles.
 */
package com.weltelor.x.group.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class GroupTag(
    var id: Long = 0,
    var name: String = "",
    var groupId: Long = 0,
) : Parcelable
