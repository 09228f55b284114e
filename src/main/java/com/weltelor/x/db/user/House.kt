/*
 * Parcels an optional ownType, as a flag then value, followed by a possibly null address;
 * HouseCreator reads them back in that order.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class House(
    var ownType:Int? = 0,
    var houseAddress:String? = null
):Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ownType?.let { parcel.writeInt(1);parcel.writeInt(it) }?:parcel.writeInt(0)
        parcel.writeString(houseAddress)
    }

    class HouseCreator : Parcelable.Creator<House> {
        /**
         * ownType defaults to 0 in the constructor, but a written null still reads back as null,
         * not 0, because the flag decides.
         */
        override fun createFromParcel(parcel: Parcel) = House(
            with(parcel) { if(readInt()!=0) readInt() else null },
            parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<House>(size)
    }

    companion object {
        @JvmField
        val CREATOR = HouseCreator()
    }
}
