/*
 * Decides whether a conversation counts as expired by taking its own expiry time, or a per-user
 * stored default, and comparing the minutes between that date and the time held by
 * HeaderInterceptor with a limit from ConfigRepository.
 */
package com.weltelor.x.message.data

import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.repository.AccountRepository
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.garvolia.common.android.j.prefs.DatePreference
import java.util.Date

object ConversationExpiry {
    // Falls back to the stored per-user default expiry time, then to the epoch.
    @JvmStatic
    fun getExpiredDate(conversation: Conversation?): Date {
        return conversation?.expiredTime ?: (DatePreference("match_expired_time_default" + AccountRepository.getUserId(), Date(0)).get()
            ?: Date(0))
    }

    @JvmStatic
    fun isExpired(conversation: Conversation?): Boolean {
        val now = HeaderInterceptor.currentDate
        val expiredDate = getExpiredDate(conversation)
        val matchExMinutes = ConfigRepository.getInstance().getMatchExMinutes()
        // Expired only when the gap is strictly greater than the configured minutes, so a gap
        // exactly equal to the limit still counts as not expired.
        return TimeHelper.minutesBetween(now, expiredDate) > matchExMinutes
    }
}
