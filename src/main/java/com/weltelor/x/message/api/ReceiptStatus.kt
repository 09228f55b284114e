/*
 * Receipt state given as kind, order number and integer status, all nullable.
 */
package com.weltelor.x.message.api

import androidx.annotation.Keep

@Keep
data class ReceiptStatus (
    var kind: String? = null,
    var orderNo: Long? = null,
    var status: Int? = null,
)
