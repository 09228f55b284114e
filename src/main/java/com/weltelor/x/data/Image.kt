/*
 * Moves an image's height, URL and width through an Android Parcel, and ImageCreator reads them
 * back for CREATOR.
 */
package com.weltelor.x.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Image (
    var height: Int = 0,
    var url: String? =null,
    var width: Int =0
) : Parcelable {
    class ImageCreator : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            // Arguments are matched by position, so they must follow the height, url, width order
            // that writeToParcel uses; a null url comes back as null.
            return Image(parcel.readInt(), parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(height)
        dest.writeString(url)
        dest.writeInt(width)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = ImageCreator()
    }
}
