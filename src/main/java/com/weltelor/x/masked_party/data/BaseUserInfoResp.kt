/*
 * Holds a user lookup response as a Parcelable: an Info record, a canDial flag and a message, each
 * nullable.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.db.user.Info
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class BaseUserInfoResp(var info: Info? = null,
    var canDial: Boolean? = null,
    var msg: String? = null) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
      return 0
    }
}
