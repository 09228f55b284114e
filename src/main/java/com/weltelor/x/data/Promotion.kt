/*
 * Parcelable record of a promoted item; all five fields are nullable strings defaulting to null.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Promotion (
        var url: String? = null,
        var productName: String? = null,
        var price: String? = null,
        var imgUrl: String? = null,
        var desc: String? = null
) : Parcelable
