package com.weltelor.x.common.useractive.data

import androidx.annotation.Keep

/**
 * 用户ID
 */
@Keep
data class UserIdsForActiveTime constructor(
        val userIds: List<Long>? = null
)
