/*
 * Wraps a single nullable partyId in a Parcelable value, which starts as null.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PartyEntrancePreCheckReq(

    var partyId: String? = null
) : Parcelable
