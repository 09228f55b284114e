/*
 * Pairs a nullable name with nullable string values; Parcelize generates its Parcelable code.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Parameter(
    var name: String?,
    var values: List<String>?
) : Parcelable
