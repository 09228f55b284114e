/*
 * Request body holding only an order number, which is null unless set.
 */
package com.weltelor.x.message.api

import androidx.annotation.Keep

@Keep
data class ReceiptBody (
    var orderNo: Long? = null,
)
