/*
 * Groups an optional income, car and house and parcels them by hand in that order. Each is written
 * as a presence int followed, when present, by its own writeToParcel output. WealthCreator reads
 * the flag and hands the parcel to that type's CREATOR.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Wealth(
    var income: Income? = null,
    var car: Car? = null,
    var house: House? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Wealth> = WealthCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        this.income?.also { income ->
            parcel.writeInt(1)
            // The nested record's output is inlined with no length prefix, so Income.CREATOR must
            // read exactly what this writes, or car and house will be misread.
            income.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.car?.also { car ->
            parcel.writeInt(1)
            car.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.house?.also { house ->
            parcel.writeInt(1)
            house.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    class WealthCreator : Parcelable.Creator<Wealth> {
        override fun createFromParcel(parcel: Parcel): Wealth {
            return Wealth(
                income = if (parcel.readInt() != 0) Income.CREATOR.createFromParcel(parcel) else null,
                car = if (parcel.readInt() != 0) Car.CREATOR.createFromParcel(parcel) else null,
                house = if (parcel.readInt() != 0) House.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * The returned array starts with every slot null.
         */
        override fun newArray(size: Int): Array<Wealth?> {
            return arrayOfNulls(size)
        }
    }
}
