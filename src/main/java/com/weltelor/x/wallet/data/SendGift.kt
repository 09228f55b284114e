package com.weltelor.x.wallet.data

import androidx.annotation.Keep

/**
 * 发送礼物请求
 * @property otherUserID Long?
 * @property giftType Int?
 */
@Keep
data class SendGift(var otherUserID: Long? = null, var giftType: Int? = null)
