/*
 * Moves a quality text and two string lists through a Parcel, writing and reading them in the same
 * fixed order.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class HighlightSummary(
    var specialQuality:String? = null,
    var highlights:List<String>? = null,
    var entranceHighlights:List<String>? = null
): Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(specialQuality)
        // writeStringList records a null list as a -1 length, and createStringArrayList turns that
        // back into null, so a missing list stays missing rather than becoming empty.
        parcel.writeStringList(highlights)
        parcel.writeStringList(entranceHighlights)
    }


    class HighlightSummaryCreator : Parcelable.Creator<HighlightSummary> {
        override fun createFromParcel(parcel: Parcel) = HighlightSummary(
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList()
            )

        override fun newArray(size: Int) = arrayOfNulls<HighlightSummary>(size)
    }

    companion object {
        @JvmField
        val CREATOR = HighlightSummaryCreator()
    }
}
