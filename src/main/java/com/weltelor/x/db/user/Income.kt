/*
 * Parcels an optional income range, each bound written as a presence flag followed by the value
 * when set, from before to.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Income(var from:Int?,var to:Int?):Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            // e.g. from null and to 5000 writes 0, 1, 5000, and the creator reads it back as
            // Income(null, 5000).
            from?.let { writeInt(1);writeInt(from!!)}?:writeInt(0)
            to?.let { writeInt(1);writeInt(to!!)}?:writeInt(0)
        }

    }

    class IncomeCreator : Parcelable.Creator<Income> {
        override fun createFromParcel(parcel: Parcel) = Income(
            with(parcel) { if(readInt()!=0) readInt() else null },
            with(parcel) { if(readInt()!=0) readInt() else null })

        override fun newArray(size: Int) = arrayOfNulls<Income>(size)
    }

    companion object {
        @JvmField
        val CREATOR = IncomeCreator()
    }
}
