/*
 * Optional content and title pair, made Parcelable by Parcelize so it can go into Intents and
 * Bundles.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class FaceCheck(
    val content: String? = null,
    var title: String? = null,
) : Parcelable
