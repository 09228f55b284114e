/*
 * Holds one banner with its image, name and redirect target.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

/**
 * redirectType defaults to -1 when no type is given.
 */
@Keep
data class Banner(
    var name: String? = null,
    var imgURL: String? = null,
    var redirectType: Int = -1,
    var schemaURL: String? = null
)
