/*
 * Parcelable pair of an optional avatar and user label, both null by default.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ShowUsers(
    var avatar: String? = null, // 头像
    var userLabel: String? = null,
) : Parcelable
