/*
 * Mutable VIP product offer for display and ordering, with prices kept as strings and defaults
 * letting any field be absent.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

/**
 * Keep guards the class from shrinking, so its field names stay as written.
 */
@Keep
data class MVipProduct(
    var id: Int = -1,
    var name: String? = null, //名称
    var nameNum: Int = 1, //表示多少个
    var nameUnit: String = "个月",
    var isTopPick: Boolean = false, //是不是最推荐
    var topPickDesc: String? = null, //最推荐描述
    var description: String? = null, //描述
    var currentPrice: String? = null, //现在金额
    var originalPrice: String? = null, //之前金额
    var productType: Int? = null, //产品类型
    var discountPrice: String? = null,
    var currentService: Boolean = false, //是否是当前服务
    var productInfo: MProductInfo? = null
)
