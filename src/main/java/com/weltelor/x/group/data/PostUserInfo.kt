/*
 * Holds user profile fields as a Parcelable; every field has a default, so an instance can be
 * built with no arguments.
 */
package com.weltelor.x.group.data

import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Membership
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PostUserInfo(
    var id: Long = -1,
    var name: String = "",
    var age: Int = 0,
    var gender: String = "male",
    var residence: String = "110000000000",
    var avatar: Image = Image(),
    var memberships: Map<String, Membership>? = null,
    var profileAccessKey: String = ""
) : Parcelable
