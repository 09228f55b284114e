/*
 * Order creation reply with pay request and extras; orderId and contractId default to -1.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class OrderResp(
    var orderId: Long =-1,
    var payRequestSign: String? = null,
    var payChannel: Long? = null,
    var payExtras: PayInfo? = null,
    var contractId: Long = -1 //连续包月合同id
)
