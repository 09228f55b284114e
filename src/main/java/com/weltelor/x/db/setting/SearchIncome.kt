/*
 * Parcelable pair of optional minimum and maximum income; null leaves a bound unset.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SearchIncome(var minIncome:Int?=null,var maxIncome:Int?=null):Parcelable
