/*
 * Mutable holder for normal, renew and combined product lists, coupons and flags; every list and
 * the refund flag may be null, while the two sale or experiment flags default to false, and @Keep
 * keeps the class from being stripped or renamed during code shrinking.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class ProductsData(
    var normalProducts:List<Product>? = null,
    var renewProducts:List<Product>? = null,
    var combineProducts:List<Product>? = null,
    var isRefund:Boolean? = null,
    var coupons:List<Coupons>? = null,
    var isExperiment:Boolean = false,
    var wxOnSale:Boolean = false,
)
