/*
 * Checks two rules from the app utilities: the online-status text chosen by how long ago a user
 * was last active, and the age read from the birth date inside an ID card number. Both build their
 * inputs relative to HeaderInterceptor.currentDate, so the expectations do not depend on a fixed
 * calendar date.
 */
package com.weltelor.app.utils

import com.weltelor.x.network.interceptor.HeaderInterceptor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimeAndIdCardRulesTest {

    /**
     * A Date the given number of minutes before HeaderInterceptor.currentDate, the time the
     * expectations are measured against.
     */
    private fun minutesAgo(minutes: Long) = Date(HeaderInterceptor.currentDate.time - minutes * 60_000)

    @Test
    fun onlineStatus_byTimeSinceLastActive() {
        // Null gets the same recent-activity text as 25 hours ago; 5 minutes counts as online, 30
        // minutes is shown in minutes, and 3 hours 5 minutes in whole hours.
        assertEquals("最近活跃", TimeHelper.onlineStatusText(null))
        assertEquals("在线", TimeHelper.onlineStatusText(minutesAgo(5)))
        assertEquals("30分钟前活跃", TimeHelper.onlineStatusText(minutesAgo(30)))
        assertEquals("3小时前活跃", TimeHelper.onlineStatusText(minutesAgo(3 * 60 + 5)))
        assertEquals("最近活跃", TimeHelper.onlineStatusText(minutesAgo(25 * 60)))
    }

    @Test
    fun idCardAge_fromTheBirthDateInTheNumber() {
        val birthday = Calendar.getInstance().apply {
            time = HeaderInterceptor.currentDate
            add(Calendar.YEAR, -30)
            add(Calendar.DAY_OF_MONTH, 2)
        }
        // Six leading digits, eight of birth date and four more make the 18-character form.
        val date = SimpleDateFormat("yyyyMMdd").format(birthday.time)
        // the birthday is two days away: still 29
        assertEquals(29, IdCardUtils.getAgeFromIdCard("110101" + date + "123X"))
        // 15 digits carry a two-digit year of the 1900s
        assertEquals(true, IdCardUtils.getAgeFromIdCard("110101800101123") >= 45)
        // A five-character number has neither of the two tested lengths and yields INVALID_AGE.
        assertEquals(IdCardUtils.INVALID_AGE, IdCardUtils.getAgeFromIdCard("12345"))
    }
}
