/*
 * Parcelable wrapper for a single optional datingID, which is null when not set.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class DatingCard constructor(
        /**
         * 搭子id
         */
        var datingID: Long? = null
) : Parcelable
