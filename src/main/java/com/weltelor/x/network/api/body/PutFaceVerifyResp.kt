/*
 * Parcelable response with an optional id and Identity; @Parcelize generates the parceling code.
 */
package com.weltelor.x.network.api.body

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PutFaceVerifyResp(
    var id: Int? = null,
    var identity: Identity? = null,
) : Parcelable
