/*
 * Groups a background image, title and button color with a nullable MProductItem list.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class MProductInfo(
        var backgroundImage: String? = null,
        var title: String? = null,
        var btnColor: String? = null,
        var items: List<MProductItem>?=null
)
