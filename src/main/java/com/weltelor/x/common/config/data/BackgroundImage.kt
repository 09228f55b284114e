/*
 * Holds an image URL and index that can be passed as a Parcelable.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class BackgroundImage(
    val url: String? = null,
    val index: Int? = null
):Parcelable
