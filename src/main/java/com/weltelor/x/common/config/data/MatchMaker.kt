/*
 * Parcelable config holding an optional list of city strings, null by default.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class MatchMaker(
    var cityWhiteList: List<String>? = null
) : Parcelable
