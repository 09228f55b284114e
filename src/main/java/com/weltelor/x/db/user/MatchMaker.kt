package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * 红娘
 */
@Keep
@Parcelize
data class MatchMaker(
    var evaluation: String? = null,//自我评价
    var verifyResult: List<String>? = null
) : Parcelable
