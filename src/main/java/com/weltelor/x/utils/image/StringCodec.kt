/*
 * Maps region and status codes to display names through AddressData, and wraps Android's URL-safe
 * Base64.
 */
package com.weltelor.x.utils.image

import android.util.Base64
import com.weltelor.app.utils.AddressData

/**
 * 可能为空的string
 */
fun String?.resolveCityName(): String? = AddressData.lookupCityName(this)

fun String?.resolveProvinceName(): String? = AddressData.lookupProvinceName(this)

fun String?.combineNames(): String? {
    val provinceName: String? = this.resolveProvinceName()
    val cityName: String? = this.resolveCityName()
    // 拼接
    val string = "$provinceName $cityName"
    // 处理相同字段
    return if (provinceName == cityName && "吉林" != provinceName) provinceName else string
}

fun String?.resolveMaritalStatus(): String? = when (this) {
    null -> null
    "marital_empty" -> "请选择"
    else -> AddressData.lookupMaritalStatus(this)
}

/**
 * Base64解码
 */
fun String.decodeBase64Url(): String {
    val result = Base64.decode(this, Base64.URL_SAFE)
    return String(result)
}

/**
 * Base64编码
 */
fun String.encodeBase64Url(): String {
    val bytes = this.toByteArray(Charsets.UTF_8)
    // NO_WRAP and NO_PADDING are not passed, so the output keeps its padding and line breaks.
    val encode = Base64.encode(bytes, Base64.URL_SAFE)
    return String(encode)
}

/**
 * The place name of a region code ("province city", as [combineNames] gives it); null stays null.
 */
fun String?.formatIfNotNull(): String? = this?.combineNames()
