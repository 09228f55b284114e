/*
 * Parcelable value holding a swipe's direction, relation type, network-request flag and source
 * tag. writeToParcel writes the four fields in a fixed order and ParcelCreator reads them back in
 * that same order, so both must change together.
 */
package com.weltelor.x.main.fragment.recommend.suggests.view.swipe

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.weltelor.x.profile.other.ProfileAct

@Keep
data class SwipeModel(
    var direction: Int,
    var relationType:Int,
    var isRequestNet: Boolean = true,
    var from: String = ""
): Parcelable{

    fun fromProfile() = from == ProfileAct.TAG

    override fun describeContents(): Int  = 0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(direction)
        parcel.writeInt(relationType)
        // The Boolean is stored as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if(isRequestNet)1 else 0)
        parcel.writeString(from)
    }

    companion object{
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator:Parcelable.Creator<SwipeModel>{
        override fun createFromParcel(parcel: Parcel): SwipeModel {
            return SwipeModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<SwipeModel?> {
            return arrayOfNulls(size)
        }

    }
}
