/*
 * Parcelable holder for a voice clip with its url, recording duration and dhash, all optional and
 * null by default.
 */
package com.weltelor.x.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class Audio constructor(
        var dhash: Int? = null,
        /**
         * 录音时长
         */
        var duration: Double? = null,
        /**
         * 语音路径
         */
        var url: String? = null
) : Parcelable
