package com.weltelor.x.wallet.data

import androidx.annotation.Keep

/**
 * 拉取图标需要的请求参数
 */
@Keep
data class FetchIcon(val businessType: String)
