/*
 * Bundles desc, partyNum and a showUsers list into one Parcelable value, each field null unless
 * set.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PartyDialogResp(
    var desc: String? = null,
    var partyNum: Int? = null,
    var showUsers: List<ShowUsers>? = null
) : Parcelable
