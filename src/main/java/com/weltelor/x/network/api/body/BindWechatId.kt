/*
 * Pairs an openId string with a Long userId, both read-only.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class BindWechatId(val openId: String, val userId: Long)
