package com.weltelor.x.db.user

import androidx.annotation.Keep

/**
 * b工作信息
 */
@Keep
data class JobB(
    val position: String
)
