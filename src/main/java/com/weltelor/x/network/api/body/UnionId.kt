/*
 * Wraps a single required, non-null unionId string as a body object.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class UnionId(
    val unionId : String
)
