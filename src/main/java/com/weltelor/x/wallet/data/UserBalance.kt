package com.weltelor.x.wallet.data

import androidx.annotation.Keep

/**
 * 账户余额
 */
@Keep
data class UserBalance(val userId: Long? = Long.MIN_VALUE, val coinBalance: Long? = null)
