/*
 * Holds optional ID card name, number and type strings plus an Int step, all defaulting to null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class CheckFaceToken(
        val idCardName: String? = null,
        val idCardNumber: String? = null,
        val type: String? = null,
        val step: Int? = null
)
