/*
 * Carries a party's summary state as a Parcelable, with status, enrollment, timing, featured
 * users, rolling messages and room id. Every field defaults to null, so readers must treat each
 * one as possibly absent.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PartyBaseInfoResp(var partyId: String? = null,
    var partyStatus: Int? = null,
    var desc: String? = null,
    var buttonText: String? = null,
    var enrollNum: Int? = null,
    var isEnrolled: Boolean? = null,
    var startTime: Int? = null,
    var showUsers: List<ShowUsers>? = null,
    var rollingMsg: List<RollingMsg>? = null,
    var roomId: String? = null) : Parcelable {
    /**
     * Zero flags, as nothing parcelled is a file descriptor.
     */
    override fun describeContents(): Int {
      return 0
    }
}
