package com.weltelor.x.wallet.data

import androidx.annotation.Keep
import java.util.Date

/**
 * 账户流水明细
 */
@Keep
data class CoinDetail(
    val coinAmount: Int,
    val content: String,
    val createdTime: Date,
    val direction: String,
    val id: Int,
    val updatedTime: String
)
