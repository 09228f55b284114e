/*
 * Parcelable pair of optional education bounds; null leaves a bound unset.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SearchEducation(var minEdu:Int?=null,var maxEdu:Int?=null): Parcelable
