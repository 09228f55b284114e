package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 *资格
 */
@Keep
@Parcelize
data class Membership(
    var name: String? = null,
    var expire: Date? = null,     // 过期时间
    var active: Boolean? = false, // 是否在有效期内
    var status: Int? = null
) : Parcelable
