/*
 * Groups status, endTime, partyNum and roomId into one Parcelable value; every field defaults to
 * null, so a no-argument constructor exists.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class RoomBaseInfoResp(

    var status: Int? = null,
    var endTime: Int? = null,
    var partyNum: Int? = null,
    var roomId: String? = null
) : Parcelable
