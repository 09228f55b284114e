/*
 * Returns null when the user is hidden or the config flag is off. Otherwise it marks the user
 * hinted and returns one fixed text for online users, another with a one-in-five chance when
 * offline, or else an empty string.
 */
package com.weltelor.x.profile.view

import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import kotlin.random.Random

fun buildStatusHint(user: User): String? {
    var statusHintText: String? = null
    if (!UserUtils.isHidden(user) && ConfigRepository.getInstance().isNotificationOpen2) {
        UserUtils.markHinted(user)


        statusHintText = ""

        if (UserUtils.isOnline(user)) {
            statusHintText = "她" + "正在活跃，留言立刻交流"

        } else if (Random(System.currentTimeMillis()).nextInt(5) == 0) {
            statusHintText = "她" + "最近回复过留言！"

        }

    }
    return statusHintText
}
