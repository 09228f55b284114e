/*
 * Packs a flower count, a coin count and two yes/no marks into an Android Parcel and rebuilds
 * them. writeToParcel and FlowerCreator must agree on field order, and the platform looks up
 * CREATOR to rebuild the object.
 */
package com.weltelor.x.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Flower(
        var num: Int? = null, //number of flowers
        var coinNum: Int? = null, //number of coins
        var played: Boolean = false,
        var accepted: Boolean = false
) : Parcelable {
    class FlowerCreator : Parcelable.Creator<Flower> {
        override fun createFromParcel(parcel: Parcel): Flower {
            // Each nullable value is read back as a flag int, then the value only when the flag is
            // nonzero, so Flower(num = 5, coinNum = null, played = true, accepted = false) is
            // stored as 1, 5, 0, 1, 0.
            return Flower(num = (if (parcel.readInt() != 0) parcel.readInt() else null),
                    coinNum = (if (parcel.readInt() != 0) parcel.readInt() else null),
                    played = (parcel.readInt() != 0),
                    accepted = (parcel.readInt() != 0))
        }

        override fun newArray(size: Int): Array<Flower?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // each nullable value is preceded by a presence flag
        dest.writeInt(if(null != num) 1 else 0)
        num?.apply {
            dest.writeInt(this)
        }
        dest.writeInt(if(null != coinNum) 1 else 0)
        coinNum?.apply {
            dest.writeInt(this)
        }
        dest.writeInt(if (played) 1 else 0)
        dest.writeInt(if (accepted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Flower> = FlowerCreator()
    }
}
