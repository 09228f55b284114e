/*
 * Single nullable isCanSeeGroup flag, false by default, Parcelable through Parcelize.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Group(
    val isCanSeeGroup: Boolean? = false
) : Parcelable
