/*
 * Carries a user's profile fields across Android Parcel boundaries with a hand-written format that
 * writeToParcel produces and ParcelCreator.createFromParcel reads back in the same field order.
 * Nullable numbers, the avatar and the membership map are each preceded by an int flag, 1 when
 * present and 0 when null, while strings rely on Parcel's own null handling. The static CREATOR
 * exposes ParcelCreator so Android can rebuild instances. Any field added or reordered must change
 * both methods together, or later fields are read from the wrong offsets.
 */
package com.weltelor.x.group.data

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Membership

@Keep
data class NotifyUserInfo(
    var id: Long? = null,
    var name: String? = null,
    var age: Long? = null,
    var gender: String? = null,
    var avatar: Image? = null,
    var residence: String? = null,
    var memberships: Map<String, Membership>? = null,
    var profileAccessKey: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        age?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(gender)
        avatar?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(residence)
        // The map is written as flag, entry count, then key and membership pairs in iteration
        // order; for example, two entries give 1, 2, key, value, key, value.
        memberships?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (entry in it) {
                parcel.writeString(entry.key)
                entry.value.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(profileAccessKey)
    }

    class ParcelCreator : Parcelable.Creator<NotifyUserInfo> {
        override fun createFromParcel(parcel: Parcel): NotifyUserInfo {
            var id: Long? = null
            if (parcel.readInt() != 0) {
                id = parcel.readLong()
            }
            val name = parcel.readString()
            var age: Long? = null
            if (parcel.readInt() != 0) {
                age = parcel.readLong()
            }
            val gender = parcel.readString()
            var avatar: Image? = null
            if (parcel.readInt() != 0) {
                avatar = Image.CREATOR.createFromParcel(parcel)
            }
            val residence = parcel.readString()
            var memberships: Map<String, Membership>? = null
            if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                memberships = LinkedHashMap(len)
                for (i in 0 until len) {
                    val k = parcel.readString()!!
                    val v = parcelableCreator<Membership>().createFromParcel(parcel)
                    memberships[k] = v
                }
            }
            // A null string read here becomes an empty key, matching the non-null property type.
            val profileAccessKey = parcel.readString() ?: ""
            return NotifyUserInfo(
                id,
                name,
                age,
                gender,
                avatar,
                residence,
                memberships,
                profileAccessKey
            )
        }

        override fun newArray(size: Int): Array<NotifyUserInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyUserInfo> = ParcelCreator()
    }
}
