/*
 * Holds a prepaid payment order's fields as mutable nullable strings, each null until set.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its fields.
 */
@Keep
data class PayInfo(
    // 公众账号ID
    var appId: String? = null,
    // 商户号
    var partnerId: String? = null,
    // 预支付交易会话ID
    var prepayId: String? = null,
    // 扩展字段
    var packageValue: String? = null,
    // 随机字符串
    var nonceStr: String? = null,
    // 时间戳
    var timeStamp: String? = null,
    // 签名
    var sign: String? = null
)
