/*
 * Parcelable pair of optional minimum and maximum height; null leaves a bound unset.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SearchHeight(var minHeight:Int?=null,var maxHeight:Int?=null):Parcelable
