/*
 * Makes a user profile Parcelable by hand. writeToParcel writes the fields in declaration order,
 * and ToUserInfoCreator reads them back in the same order, so a change on one side must be
 * mirrored on the other. Nullable ids, images and maps get a 1/0 presence int before their value,
 * while strings rely on writeString/readString to carry null.
 */
package com.weltelor.x.group.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Membership
import java.util.LinkedHashMap

/**
 * Every field is mutable and defaulted. Only profileAccessKey is non-null, and it defaults to an
 * empty string.
 */
@Keep
data class ToUserInfo(
    var id: Long? = null,
    var name: String? = null,
    var age: String? = null,
    var gender: String? = null,
    var avatar: Image? = null,
    var residence: String? = null,
    var memberships: MutableMap<String, Membership>? = null,
    var profileAccessKey: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToUserInfo> = ToUserInfoCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, id = 42 writes 1 then 42, while a null id writes just 0.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(age)
        parcel.writeString(gender)
        if (avatar != null) {
            parcel.writeInt(1)
            // The avatar is written inline with flags 0, and the reader rebuilds it with
            // Image.CREATOR.
            with(avatar!!) { writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(residence)
        if (memberships != null) {
            parcel.writeInt(1)
            // The count goes first so the reader knows how many key/value pairs follow. For
            // example, two memberships write 1, 2, key, value, key, value.
            parcel.writeInt(memberships!!.entries.size)// Beginning of entries iteration.
            for (entry in memberships!!.entries) {
                parcel.writeString(entry.key)
                (entry.value).let { with(it) { writeToParcel(parcel, 0) } }
            } // Ending of entries iteration.
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(profileAccessKey)
    }


    class ToUserInfoCreator : Parcelable.Creator<ToUserInfo> {
        override fun createFromParcel(parcel: Parcel): ToUserInfo {
            val id: Long?
            val hasId = parcel.readInt()
            // Any nonzero flag means a value follows; only 0 means null.
            id = if (hasId == 0) null else parcel.readLong()
            val name = parcel.readString()
            val age = parcel.readString()
            val gender = parcel.readString()
            val avatar: Image?
            val hasAvatar = parcel.readInt()
            avatar = if (hasAvatar == 0) null else Image.CREATOR.createFromParcel(parcel)
            val residence = parcel.readString()
            val memberships: MutableMap<String, Membership>?
            val hasMemberships = parcel.readInt()
            if (hasMemberships == 0) {
                memberships = null
            } else {
                val entryCount = parcel.readInt()
                // LinkedHashMap keeps entries in the order they were written, presized to the
                // count that was read.
                val entries = LinkedHashMap<String, Membership>(entryCount)
                repeat(entryCount) {
                    // Keys are never null on write, so the non-null assertion holds for data
                    // written by writeToParcel.
                    val entry = parcel.readString()!!
                    val beanVal = parcelableCreator<Membership>().createFromParcel(parcel)
                    entries[entry] = beanVal
                }
                memberships = entries
            }
            // Read as non-null to match the non-null property, which writeToParcel always writes.
            val profileAccessKey = parcel.readString()!!
            return ToUserInfo(
                id,
                name,
                age,
                gender,
                avatar,
                residence,
                memberships,
                profileAccessKey)
        }

        override fun newArray(size: Int): Array<ToUserInfo?> {
            return arrayOfNulls(size)
        }

    }

}
