/*
 * Formats date and time ranges as Chinese labels with SimpleDateFormat and builds TimeRange
 * objects for dating sessions. Labels use a 今天, 明天 or weekday wording according to
 * TimeHelper.isToday and isTomorrow. The dating variants get the end time by adding the
 * datingDuration minutes from ConfigRepository to the start, or 15 minutes when no config is
 * loaded. This keeps formatDatingTimeRange and createDatingTimeRange in agreement. getDateKey
 * produces a per-day key whose day rolls over at 10:00 local time.
 */
package com.weltelor.app.utils

import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.network.interceptor.HeaderInterceptor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils2 {

    /**
     * 格式化时间范围
     */
    @JvmStatic
    fun formatDatingTimeRange(startDate: Date): String {
        // Formats use the default locale and time zone, and EEEE prints the full weekday name.
        val dateFormat = if (TimeHelper.isToday(startDate)) {
            SimpleDateFormat("M月d日 今天 HH:mm")
        } else {
            SimpleDateFormat("M月d日 EEEE HH:mm")
        }

        val calendar = Calendar.getInstance()
        calendar.time = startDate
        val configBean = ConfigRepository.getInstance().getDatingConfig()
        if (configBean == null) {
            // With no dating config the length falls back to 15 minutes, so a session starting at
            // 14:00 is shown as ending at 14:15.
            calendar.add(Calendar.MINUTE, 15)
        } else {
            calendar.add(Calendar.MINUTE, configBean.datingDuration)
        }

        val endDate = calendar.time

        // Only the start shows the date and the end shows only the clock time, so a range that
        // crosses midnight gives no sign of the next day.
        return dateFormat.format(startDate) + "-" + SimpleDateFormat("HH:mm").format(endDate)
    }

    @JvmStatic
    fun formatTimeRange(startDate: Date, endDate: Date): String {
        val dateFormat = if (TimeHelper.isToday(startDate)) {
            SimpleDateFormat("M月d日 今天 HH:mm")
        } else {
            SimpleDateFormat("M月d日 EEEE HH:mm")
        }

        return dateFormat.format(startDate) + "-" + SimpleDateFormat("HH:mm").format(endDate)
    }

    @JvmStatic
    fun formatTimeOnlyRange(startDate: Date, endDate: Date): String {
        val dateFormat = SimpleDateFormat("HH:mm")

        return dateFormat.format(startDate) + "-" + dateFormat.format(endDate)
    }

    /**
     * Always shows the weekday, even when the start is today, unlike formatTimeRange.
     */
    @JvmStatic
    fun formatFullDateRange(startDate: Date, endDate: Date): String {
        val dateFormat = SimpleDateFormat("M月d日 EEEE HH:mm")

        return dateFormat.format(startDate) + "-" + SimpleDateFormat("HH:mm").format(endDate)
    }

    // 把 startDate(Date) 转换为 n月n日，明天 或 n月n日，EEEE 格式 如果是今天的话转换为n月n日，今天
    @JvmStatic
    fun formatDayLabel(startDate: Date): String {
        var dateFormat: SimpleDateFormat
        if (TimeHelper.isToday(startDate)) {
            dateFormat = SimpleDateFormat("M月d日，今天")
        } else if (TimeHelper.isTomorrow(startDate)) {
            dateFormat = SimpleDateFormat("M月d日，明天")
        } else {
            dateFormat = SimpleDateFormat("M月d日，EEEE")
        }
        return dateFormat.format(startDate)
    }

    @JvmStatic
    fun createDatingTimeRange(startDate: Date): TimeRange {
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        val configBean = ConfigRepository.getInstance().getDatingConfig()
        if (configBean == null) {
            calendar.add(Calendar.MINUTE, 15)
        } else {
            calendar.add(Calendar.MINUTE, configBean.datingDuration)
        }
        val endDate = calendar.time
        return TimeRange(startDate, endDate)
    }

    @JvmStatic
    fun createTimeRange(startDate: Date, endDate: Date): TimeRange {
        return TimeRange(startDate, endDate)
    }

    @JvmStatic
    fun durationMillis(startDate: Date, endDate: Date) = endDate.time - startDate.time

    @JvmStatic
    fun isStartingSoon(timeRange: TimeRange): Boolean {
        // 15 minutes is 900,000 ms. Any start already before HeaderInterceptor.currentDate also gives
        // true. A null start throws.
        val interval = 15 * 60 * 1000
        return durationMillis(HeaderInterceptor.currentDate, timeRange.start!!) < interval
    }

    /**
     * 获取日期标识
     */
    fun getDateKey(): String {
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Before 10:00 the key belongs to the previous day, and Calendar.add carries the change
        // across month and year boundaries. Month and day are not zero-padded, and the month is
        // shifted up from Calendar's 0-based value.
        if (hour < 10) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            return "${calendar.get(Calendar.YEAR)}_${calendar.get(Calendar.MONTH) + 1}_${calendar.get(Calendar.DAY_OF_MONTH)}"
        } else {
            return "${currentYear}_${currentMonth}_${currentDay}"
        }
    }
}
