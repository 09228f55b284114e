/*
 * Holds one notification flag, false unless the config sets it.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class NotificationConfig(

    var canSeeNotification: Boolean = false //通知总开关
)
