/*
 * Describes one coupon; all fields are nullable and default to null.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep
import java.util.Date

@Keep
data class CouponInfo(
        var couponId: Long? = null,
        var name: String? = null,
        var couponType: Int? = null,
        var expireTime: Date? = null,
        var amount: String? = null,
        var validityPeriod:Int? = null
) {
    /**
     * Type codes are Ints, which matches the Int type of couponType.
     */
    companion object {
        const val TYPE_VIP = 0
        const val TYPE_SEE = 1
    }
}
