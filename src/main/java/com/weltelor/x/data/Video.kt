/*
 * Parcelable video description whose cover is a nullable Image, so the ImageUrl helpers apply to
 * it; every field defaults to null.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Video(
        var cover: Image? = null,
        var dhash: Int? = null,
        var duration: Double? = null,
        var height: Int? = null,
        var url: String? = null,
        var width: Int? = null
) : Parcelable
