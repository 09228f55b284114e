/*
 * Holds a nullable code and msg as a Parcelable value whose fields stay reassignable.
 */
package com.weltelor.x.masked_party.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PartyEntrancePreCheckResp(

    var code: Int? = null,
    var msg: String? = null
) : Parcelable
