/*
 * Parcelable record of one swipe, holding its direction, a relation type, whether a network
 * request should follow, and a string naming the screen the swipe came from.
 */
package com.weltelor.x.main.recommends.recommend.view.swipe

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SwipeModel(var direction: Int, var relationType: Int, var isRequestNet: Boolean = true, var from: String = "") : Parcelable {

    /**
     * True only when from is exactly "ProfileAct"; any other value, including the default, gives
     * false.
     */
    fun fromProfile(): Boolean {
        return from == "ProfileAct"
    }
}
