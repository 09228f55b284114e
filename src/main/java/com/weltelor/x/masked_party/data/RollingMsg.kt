/*
 * Pairs avatar with barrageContent text as a mutable Parcelable value, both defaulting to null.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class RollingMsg(

    var avatar: String? = null,
    var barrageContent: String? = null
) : Parcelable
