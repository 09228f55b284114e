/*
 * Parcelable wrapper for one optional string value, defaulting to null.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Text(
        var `value`: String? = null
) : Parcelable
