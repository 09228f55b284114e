/*
 * Parcelable record for one voice call: a caller flag, a user's id, name, gender and avatar, plus
 * room, party, channel and token, defaulting to caller, -1 and empty strings.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class VoiceCallData(
    var isCaller: Boolean = true,
    var userId: Long = -1,
    var nickName: String = "",
    var isMale: Boolean = true,
    var avatarUrl: String = "",
    var roomId: String = "",
    var partyId: String = "",
    var channelName: String = "",
    var token: String = "",
) : Parcelable
