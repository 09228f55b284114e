package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * 生活
 */
@Keep
@Parcelize
data class Life(
    var residence: String? = null,//居住城市
    var homeTown: String? = null,//故乡
    var maritalStatus: String? = null,
    var residenceChangeAvailable: Boolean? = null
) : Parcelable
