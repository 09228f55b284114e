/*
 * Lets an image url and optional index pass through a Parcel: writeToParcel writes the url and
 * then a presence marker, and CREATOR reads them back in the same order, so the two must change
 * together.
 */
package com.weltelor.x.dating.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BackgroundImage(
    val url: String? = null,
    val index: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BackgroundImage> {
            override fun createFromParcel(parcel: Parcel) =
                BackgroundImage(parcel.readString(), if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                })

            override fun newArray(size: Int): Array<BackgroundImage?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // A present index is written as the marker 1 followed by its value; an absent one as 0.
        parcel.writeInt(index?.also { parcel.writeInt(1) } ?: 0)
    }
}
