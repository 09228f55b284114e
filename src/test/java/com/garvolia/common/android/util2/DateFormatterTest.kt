/*
 * Checks DateFormatter in both directions. A fixed instant formatted with an explicit UTC zone
 * must give the expected wall time, whatever the machine's default zone is. Text made with
 * ISO8601_SECONDS must parse back to an equal Date.
 */
package com.garvolia.common.android.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.TimeZone

class DateFormatterTest {
    @Test
    fun formatsInZoneAndParsesBack() {
        val date = Date(1_357_383_300_000L) // 2013-01-05 10:55 UTC
        val utc = TimeZone.getTimeZone("UTC")
        assertEquals("2013-01-05 10:55", DateFormatter.formatDateInZone(date, "yyyy-MM-dd HH:mm", utc))
        val text = DateFormatter.formatDate(date, DateFormatter.ISO8601_SECONDS)
        assertEquals(date, DateFormatter.parseDate(text, DateFormatter.ISO8601_SECONDS))
    }
}
