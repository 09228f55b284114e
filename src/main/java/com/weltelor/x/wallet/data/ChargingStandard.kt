package com.weltelor.x.wallet.data

import androidx.annotation.Keep

/**
 * 充值标准
 */
@Keep
data class ChargingStandard(val flowerPerCost: Long, val seePerCost: Long, val recoverMatchingCost: Long)
