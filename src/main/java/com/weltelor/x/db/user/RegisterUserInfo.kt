/*
 * Parcelable holder of registration profile fields; every field defaults to null, so an empty
 * instance is valid and can be filled in piece by piece.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class RegisterUserInfo(
    var age: Int? = null,
    var avatar: UserMedia? = null,
    var height: Int? = null,
    var name: String? = null,
    var job: Job? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
