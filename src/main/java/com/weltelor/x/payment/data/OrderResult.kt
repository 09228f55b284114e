/*
 * Order status reply, holding the order id, its status and any coupon.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class OrderResult(
    var id: Long? = null, //id
    var status: String? = null, //订单状态
    var couponInfo: CouponInfo? = null
) {
    /**
     * Expected strings for status.
     */
    companion object {
        const val PENDING = "pending"
        const val SUCCESS = "success"
        const val FAILED = "failed"
    }
}
