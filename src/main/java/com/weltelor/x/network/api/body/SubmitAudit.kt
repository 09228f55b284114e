/*
 * Single-user-id body made Parcelable by @Parcelize, so it can travel in a Bundle.
 */
package com.weltelor.x.network.api.body

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SubmitAudit(
    val userID: Long
) : Parcelable
