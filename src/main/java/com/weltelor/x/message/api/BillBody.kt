/*
 * Request body with an order number, name and email, all nullable.
 */
package com.weltelor.x.message.api

import androidx.annotation.Keep

@Keep
data class BillBody (
    var orderNo: Long? = null,
    var name: String? = null,
    var email: String? = null,
)
