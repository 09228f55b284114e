/*
 * A Parcelable pair of referenceType and an optional UserMedia; @Parcelize generates its parcel
 * writing and CREATOR.
 */
package com.weltelor.x.notification.data

import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.db.user.UserMedia
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Reference(
        var referenceType: Int = 0,
        var userMedia: UserMedia? = null,
) : Parcelable {
        /**
         * Each TYPE value pairs by name with a TEXT label: 0 is INFO, 1 is IMAGE and 2 is
         * INTRODUCTION; the default referenceType is 0, which is TYPE_INFO.
         */
        companion object {
                const val TYPE_INTRODUCTION = 2
                const val TYPE_IMAGE = 1
                const val TYPE_INFO = 0

                const val TEXT_IMAGE = "生活图集"
                const val TEXT_INTRODUCTION = "自我介绍"
                const val TEXT_INFO = "基本资料"
        }
}
