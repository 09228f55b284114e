/*
 * Parcelable pair of nullable strings; describeContents returns 0, declaring that the parcel holds
 * no file descriptors.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Tag(var category: String? = null,
               var value: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
