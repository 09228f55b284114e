/*
 * Parcels a school name, then an optional level written as a flag plus value.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Education(
    var school:String? = null,
    var level:Int? = null
):Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(school)
        level?.let { parcel.writeInt(1);parcel.writeInt(it) }?:parcel.writeInt(0)
    }


    class EducationCreator : Parcelable.Creator<Education> {
        /**
         * reads in the same order as writeToParcel: a null level round-trips as null (flag 0),
         * while level 3 arrives as 1 then 3.
         */
        override fun createFromParcel(parcel: Parcel) = Education(
            parcel.readString(),
            with(parcel) { if(readInt()!=0) readInt() else null })

        override fun newArray(size: Int) = arrayOfNulls<Education>(size)
    }

    companion object {
        @JvmField
        val CREATOR = EducationCreator()
    }
}
