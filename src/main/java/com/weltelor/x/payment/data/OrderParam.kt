/*
 * Order request: the chosen product, a pay channel and an optional coupon.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class OrderParam(
    var productId: Int? = null, //产品产品id
    var payChannel: Int? = null,
    var couponId: Long? = null //兑换券id
) {
    /**
     * Allowed payChannel values.
     */
    companion object {
        const val PAY_CHANNEL_WXPAY = 1
        const val PAY_CHANNEL_ALIPAY = 2
    }
}
