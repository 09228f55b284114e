/*
 * Holds one user media entry (ordering, type, parameters, an optional video, audio or image, a tag
 * and a description) and parcels it by hand. writeToParcel and UserMediaCreator.createFromParcel
 * must stay exact mirrors: fields go in a fixed order, and each nullable non-string field is
 * preceded by an int flag, 1 when present and 0 when null. Strings go straight through writeString
 * and readString. Any change to the order or to a flag on one side shifts every later read on the
 * other side.
 */
package com.weltelor.x.db.user

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Audio
import com.weltelor.x.data.Image
import com.weltelor.x.data.Video

@Keep
data class UserMedia(
    var order: Int? = null,
    var mediaType: String? = null,
    var parameters: List<Parameter>? = null,
    var video: Video? = null,
    var audio: Audio? = null,
    var image: Image? = null,
    var tag: Int? = null,
    var description: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserMedia> = UserMediaCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The also block returns its non-null receiver, so ?: writes the 0 only when the field is
        // null; for example, order 5 writes 1, 5 and a null order writes just 0.
        this.order?.also { order ->
            parcel.writeInt(1)
            parcel.writeInt(order)
        } ?: parcel.writeInt(0)
        parcel.writeString(this.mediaType)
        this.parameters?.also { parameters ->
            parcel.writeInt(1)
            // The list is written as flag, count, then each element, for example two parameters as
            // 1, 2 followed by both records.
            parcel.writeInt(parameters.size)
            parameters.forEach {
                // Elements are written back to back with no per-item flag, so the reader must
                // consume exactly one Parameter record per count.
                it.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        this.video?.also { video ->
            parcel.writeInt(1)
            video.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.audio?.also { audio ->
            parcel.writeInt(1)
            audio.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.image?.also { image ->
            parcel.writeInt(1)
            image.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        this.tag?.also { tag ->
            parcel.writeInt(1)
            parcel.writeInt(tag)
        } ?: parcel.writeInt(0)
        // The description is written last and read last; readString gives back null if null was
        // written.
        parcel.writeString(this.description)
    }

    class UserMediaCreator : Parcelable.Creator<UserMedia> {
        override fun createFromParcel(parcel: Parcel): UserMedia {
            return UserMedia(
                order = if (parcel.readInt() != 0) {
                    val tint = parcel.readInt()
                    tint
                } else {
                    null
                },
                mediaType = parcel.readString(),
                parameters = if (parcel.readInt() != 0) {
                    // An empty list writes size 0, so the loop never runs and an empty list comes
                    // back, which stays distinct from a null list.
                    val size: Int = parcel.readInt()
                    val ret = ArrayList<Parameter>(size)
                    var i = size
                    // Counting down from size reads exactly as many Parameter records as the
                    // writer counted.
                    while (i != 0) {
                        ret.add(parcelableCreator<Parameter>().createFromParcel(parcel))
                        i--
                    }
                    ret
                } else {
                    null
                },
                video = if (parcel.readInt() != 0) parcelableCreator<Video>().createFromParcel(parcel) else null,
                audio = if (parcel.readInt() != 0) parcelableCreator<Audio>().createFromParcel(parcel) else null,
                image = if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                tag = if (parcel.readInt() != 0) {
                    val tint = parcel.readInt()
                    tint
                } else {
                    null
                },
                description = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserMedia?> {
            return arrayOfNulls(size)
        }
    }
}
