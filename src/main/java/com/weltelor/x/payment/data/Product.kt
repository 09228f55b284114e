package com.weltelor.x.payment.data

import androidx.annotation.Keep

/**
 * Kept from shrinking so field names survive. Unless set, id and productType are -1, duration is 1
 * 个月, prices stay strings, and onSale is true.
 */
@Keep
data class Product(
    var id: Int = -1,
    // 商品名称
    var name: String? = null,
    // 时长
    var nameNum: Int = 1,
    // 时长赠送
    var promotionNum: Int = 0,
    // 时长单位
    var nameUnit: String = "个月",
    var isTopPick: Boolean = false, // 是否推荐
    var isFirstBuy: Boolean = false, // 是否首充
    var topPickDesc: String? = null, // 推荐否的描述
    var description: String? = null, // 描述
    var currentPrice: String? = null, // 当前价格
    var originalPrice: String? = null, // 原价格
    var productType: Int = -1, // 商品类型
    var renewType: Int = 0, // 续费类型
    var renewDesc: String? = null, // 价格后double文案
    var onSale: Boolean = true, // 是否购买
    var favourable: Boolean = false // 是否有优惠
)
