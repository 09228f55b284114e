/*
 * Carries a questionnaire's title, text, background image, action text and action URL, and is
 * Parcelable through @Parcelize so it can travel in a Bundle.
 */
package com.weltelor.x.message.data

import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.data.Image
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class Questionnaire(
    var title: String? = null,
    var textContent: String? = null,
    var backgroundImage: Image? = null,
    var actionURL: String? = null,
    var actionText: String? = null
) : Parcelable
