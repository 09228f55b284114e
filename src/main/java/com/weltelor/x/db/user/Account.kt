/*
 * Carries a user's wechat and mobile strings across a Parcel, writing both in declaration order so
 * AccountCreator can read them back in the same order.
 */
package com.weltelor.x.db.user

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Account(
    var wechat:String? = null,var mobile:String? = null
):Parcelable
{
    override fun describeContents(): Int {
        return 0
    }

    // writeString accepts null, so either field may be absent and comes back as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wechat)
        parcel.writeString(mobile)
    }


    class AccountCreator : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel) = Account(
            parcel.readString(),
            parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Account>(size)
    }

    companion object {
        @JvmField
        val CREATOR = AccountCreator()
    }
}
