package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * 工作信息
 */
@Keep
@Parcelize
data class Job(
    var industry: String? = null,
    var position: String? = null
) : Parcelable
