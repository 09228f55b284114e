package com.weltelor.x.common.useractive.data

import androidx.annotation.Keep
import java.util.Date

/**
 * 用户活跃时间
 */
@Keep
data class UserActiveTime constructor(
        /**
         * 用户 ID
         */
        var userID: Long = -1,
        /**
         * 活跃时间
         */
        var ActiveTime: Date? = null
)
