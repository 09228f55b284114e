/*
 * Passes a title, body text, button label and a loved mark through an Android Parcel.
 * writeToParcel and MMPromotionCreator must keep the same field order, and CREATOR exposes the
 * reader to the platform.
 */
package com.weltelor.x.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MMPromotion(
        var title: String? = null,
        var content: String? = null,
        var btnValue: String? = null,
        var isLoved: Boolean = false
) : Parcelable {
    class MMPromotionCreator : Parcelable.Creator<MMPromotion> {
        override fun createFromParcel(parcel: Parcel): MMPromotion {
            // The three strings come back in written order and may be null, and isLoved is true
            // for any nonzero int.
            return MMPromotion(title = parcel.readString(),
                    content = parcel.readString(),
                    btnValue = parcel.readString(),
                    isLoved = (parcel.readInt() != 0))
        }

        override fun newArray(size: Int): Array<MMPromotion?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(btnValue)
        dest.writeInt(if (isLoved) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MMPromotion> = MMPromotionCreator()
    }
}
