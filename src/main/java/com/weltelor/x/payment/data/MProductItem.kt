/*
 * One list entry of icon, title and desc, all nullable.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class MProductItem(
        var icon: String? = null,
        var title: String? = null,
        var desc: String? = null
)
