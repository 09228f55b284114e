/*
 * Parcelable data holder whose single optional android field defaults to null.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Verification(val android: Android? = null) : Parcelable
