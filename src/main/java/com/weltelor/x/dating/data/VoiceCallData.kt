/*
 * Holds a voice call's channel name and room token as a Parcelable; either may be null.
 */
package com.weltelor.x.dating.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class VoiceCallData(var channelName: String? = null, var roomToken: String? = null) : Parcelable
