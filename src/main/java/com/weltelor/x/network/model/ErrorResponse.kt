/*
 * Error body shape that BaseObserver parses; @Keep protects it from shrinking.
 */
package com.weltelor.x.network.model

import androidx.annotation.Keep

@Keep
data class ErrorResponse(
    val code: Int,
    val msg: String?
)
