/*
 * Parcelable identity record with all fields null by default; @JvmField exposes idCardName to Java
 * as a plain field.
 */
package com.weltelor.x.network.api.body

import android.os.Parcelable
import androidx.annotation.Keep

@Keep
@kotlinx.android.parcel.Parcelize
data class Identity(
    @JvmField
    var idCardName: String? = null,
    var idCardNumber: String? = null,
    var status: String? = null,
    var type: String? = null,
) : Parcelable
