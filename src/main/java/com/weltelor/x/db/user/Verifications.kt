/*
 * Holds three optional verification flags and parcels them by hand in the order education,
 * picture, identity. Each Boolean? becomes a presence int, followed when present by 1 or 0 for the
 * value, so null, false and true all survive the round trip. VerificationsCreator reads the same
 * ints in the same order, and any reordering on one side misreads every later field.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Verifications(
    var educationVerified: Boolean? = null,
    var pictureVerified: Boolean? = null,
    var identityVerified: Boolean? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Verifications> = VerificationsCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        this.educationVerified?.also { educationVerified ->
            parcel.writeInt(1)
            // For example, false writes 1, 0, true writes 1, 1, and null writes only 0.
            parcel.writeInt(if (educationVerified) 1 else 0)
        } ?: parcel.writeInt(0)
        this.pictureVerified?.also { pictureVerified ->
            parcel.writeInt(1)
            parcel.writeInt(if (pictureVerified) 1 else 0)
        } ?: parcel.writeInt(0)
        this.identityVerified?.also { identityVerified ->
            parcel.writeInt(1)
            parcel.writeInt(if (identityVerified) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    class VerificationsCreator : Parcelable.Creator<Verifications> {
        /**
         * Each argument reads the presence int first and reads the value int only when that flag
         * is nonzero, mirroring writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): Verifications {
            return Verifications(
                educationVerified = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                pictureVerified = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                identityVerified = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<Verifications?> {
            return arrayOfNulls(size)
        }
    }
}
