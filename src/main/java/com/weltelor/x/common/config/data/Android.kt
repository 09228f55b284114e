/*
 * Holds an enable flag and a number, both null when not supplied.
 */
package com.weltelor.x.common.config.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Android(
    val enable: Boolean? = null,
    val number: Int? = null
):Parcelable
