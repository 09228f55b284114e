/*
 * Nullable start and end Dates; @Parcelize generates the Parcelable code, so a range can be passed
 * in Bundles.
 */
package com.weltelor.x.dating.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Keep
@Parcelize
data class TimeRange(var start: Date? = null, var end: Date? = null) : Parcelable
