/*
 * Describes one media item; width, height and duration may be null.
 */
package com.weltelor.x.mediapicker.loader.bean

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Media(
        var uri: Uri,

        var name: String,

        var mediaType: String,

        var width: Int?,

        var height: Int?,

        var duration: Long?

) : Parcelable {

    fun isVideo(): Boolean = VIDEO_MIME == mediaType
}
