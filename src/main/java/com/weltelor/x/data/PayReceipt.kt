/*
 * Moves a payment receipt through an Android Parcel: buyer names, an optional avatar Image, order
 * and pay identifiers, price, pay time and product name. writeToParcel and PayReceiptCreator must
 * handle fields in the same order, and Image.CREATOR reads the nested avatar from the same Parcel.
 */
package com.weltelor.x.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PayReceipt(
    var nickName: String? =null,
    var realName: String? = null,
    var avatar: Image? = null,
    var payId: String? = null,
    var orderId: Long = -1,
    var price: String? = null,
    var payDate: Long? = null,
    var productName: String? = null
) : Parcelable {
    class PayReceiptCreator : Parcelable.Creator<PayReceipt> {
        override fun createFromParcel(parcel: Parcel): PayReceipt {
            return PayReceipt(nickName = parcel.readString(),
                    realName = parcel.readString(),
                    avatar = if (parcel.readInt()!=0) Image.CREATOR.createFromParcel(parcel) else null,
                    payId = parcel.readString(),
                    orderId = parcel.readLong(),
                    price = parcel.readString(),
                    payDate = if(parcel.readInt()!=0) parcel.readLong() else null,
                    productName = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PayReceipt?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nickName)
        dest.writeString(realName)
        dest.writeInt(if(null!=avatar) 1 else 0)
        avatar?.apply {
            this.writeToParcel(dest, 0)
        }
        dest.writeString(payId)
        // orderId cannot be null, so it is written with no flag, and its default of -1 is stored
        // as is.
        dest.writeLong(orderId)
        dest.writeString(price)
        dest.writeInt(if(null != payDate) 1 else 0)
        payDate?.apply {
            dest.writeLong(this)
        }
        dest.writeString(productName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayReceipt> = PayReceiptCreator()
    }
}
