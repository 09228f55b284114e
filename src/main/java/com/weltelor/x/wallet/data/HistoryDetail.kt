package com.weltelor.x.wallet.data

import androidx.annotation.Keep

/**
 * 流水列表
 */
@Keep
data class HistoryDetail(val coinDetails: List<CoinDetail>? = null)
