/*
 * Parcelable privacy-settings holder with one optional Int field that defaults to null.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Privacy(
        var placeHolder:Int? = null
):Parcelable
