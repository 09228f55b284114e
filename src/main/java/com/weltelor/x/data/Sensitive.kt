/*
 * Parcelable wrapper around a single nullable string value, null by default.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Sensitive(
        var `value`: String? = null
) : Parcelable
