/*
 * Coupon record with a Long couponType and a desc; all fields default to null.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep
import java.util.Date

@Keep
data class Coupons(
        var couponId: Long? = null,
        var couponType: Long? = null,
        var expireTime: Date? = null,
        var amount: String? = null,
        var desc: String? = null
)
