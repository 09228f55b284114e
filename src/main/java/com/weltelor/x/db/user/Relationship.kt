/*
 * Parcelable relation record: updatedTime defaults to 0L rather than null, while the type and the
 * creation Date may be absent.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Relationship(
    var relationType: Int? = null,
    var updatedTime: Long = 0L,
    var createdTime: Date? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
