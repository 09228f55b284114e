/*
 * Parcelable record whose id defaults to -1L when unset; the first three fields are read-only, and
 * only evaluation can change after construction.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Singles(
    val chiefID: Long = -1L,
    val chiefAva: UserMedia? = null,
    val inviteFin: Boolean? = null,
    var evaluation: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
