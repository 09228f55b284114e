/*
 * Sends an optional ownType through a Parcel as a presence flag plus value, and CarCreator
 * reverses that layout to rebuild a Car.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Car(
    var ownType:Int? = 0
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag followed by the value, or a single 0 when absent
        ownType?.let { parcel.writeInt(1);parcel.writeInt(it) }?:parcel.writeInt(0)
    }

    class CarCreator : Parcelable.Creator<Car> {
        /**
         * any nonzero flag reads the next int as ownType; a 0 flag yields null, so null survives
         * the round trip.
         */
        override fun createFromParcel(parcel: Parcel) = Car(
            with(parcel) { if(readInt()!=0) readInt() else null })

        override fun newArray(size: Int) = arrayOfNulls<Car>(size)
    }

    companion object {
        @JvmField
        val CREATOR = CarCreator()
    }
}
