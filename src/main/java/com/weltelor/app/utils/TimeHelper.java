/*
 * Static date helpers in three groups. The first tests calendar days against the device clock
 * (today, yesterday, same week and so on). The second gives differences between two dates in whole
 * units, always as the second date minus the first. The third builds relative-time strings,
 * several of which measure against HeaderInterceptor's server date rather than the device clock.
 * The string helpers return bare numbers without units, or fixed texts.
 */
package com.weltelor.app.utils;

import android.text.format.DateUtils;
import android.text.format.Time;

import com.weltelor.app.R;
import com.weltelor.x.network.interceptor.HeaderInterceptor;
import com.garvolia.common.android.util2.DateFormatter;
import com.garvolia.common.android.util2.TextHelper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeHelper {

    public static boolean isToday(Date date) {
        if (date == null) return false;
        // A null date counts as not today.
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Uses android.text.format.Time in the default time zone and compares year, month and day of
     * month. A null argument throws NullPointerException.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Time t1 = new Time();
        Time t2 = new Time();
        t1.set(date1.getTime());
        t2.set(date2.getTime());
        return t1.year == t2.year && t1.month == t2.month && t1.monthDay == t2.monthDay;
    }

    /**
     * Shifts now by one calendar day, then compares year and day of year, so the year end works.
     * If today is Dec 31, t1 becomes Jan 1 of the next year.
     */
    public static boolean isTomorrow(Date date) {
        Calendar t1 = Calendar.getInstance();
        t1.add(Calendar.DATE, 1);
        Calendar t2 = Calendar.getInstance();
        t2.setTime(date);
        return t1.get(Calendar.YEAR) == t2.get(Calendar.YEAR) && t1.get(Calendar.DAY_OF_YEAR) == t2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(Date date) {
        Calendar t1 = Calendar.getInstance();
        t1.add(Calendar.DATE, -1);
        Calendar t2 = Calendar.getInstance();
        t2.setTime(date);
        return t1.get(Calendar.YEAR) == t2.get(Calendar.YEAR) && t1.get(Calendar.DAY_OF_YEAR) == t2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isDayBeforeYesterday(Date date) {
        Calendar t1 = Calendar.getInstance();
        t1.add(Calendar.DATE, -2);
        Calendar t2 = Calendar.getInstance();
        t2.setTime(date);
        return t1.get(Calendar.YEAR) == t2.get(Calendar.YEAR) && t1.get(Calendar.DAY_OF_YEAR) == t2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    /**
     * Both calendars start the week on Monday. Both the week number and the year must match.
     */
    public static boolean isSameWeek(Date date) {
        if (date == null) {
            return false;
        }

        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);

        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.setTime(new Date());

        return c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR) && c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    public static long daysBetween(Date date1, Date date2) {
        // Integer division truncates toward zero. A gap of 47 hours gives 1, and a negative gap of
        // 47 hours gives -1. The divisor, 86,400,000 ms, fits in an int.
        return (date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24);
    }

    /**
     * Calculate hours between two date
     *
     * @param date1 past datetime
     * @param date2 future datetime
     */
    public static long hoursBetween(Date date1, Date date2) {
        return (date2.getTime() - date1.getTime()) / (1000 * 60 * 60);
    }

    public static long hoursBetweenCeil(Date date1, Date date2) {
        // Rounds up instead of truncating. A gap of 90 minutes gives 1.5, which becomes 2, while
        // hoursBetween gives 1.
        return (long) Math.ceil((date2.getTime() - date1.getTime()) / (1000.0d * 60 * 60));
    }

    public static long minutesBetween(Date date1, Date date2) {
        return (date2.getTime() - date1.getTime()) / (1000 * 60);
    }

    public static long minutesBetweenCeil(Date date1, Date date2) {
        return (long) Math.ceil((date2.getTime() - date1.getTime()) / (1000.0d * 60));
    }

    public static long secondsBetween(Date date1, Date date2) {
        return (date2.getTime() - date1.getTime()) / 1000;
    }


    public static long millisBetween(Date date1, Date date2) {
        return date2.getTime() - date1.getTime();
    }
    
    /**
     * Moves one day forward first, then zeroes the time fields, giving the next midnight. For
     * example, 23:30:00 yields 1,800,000 ms.
     */
    public static long millisUntilEndOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return millisBetween(date, c.getTime());
    }

    public static Date tomorrow(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    /**
     * Calculate the difference in calendar days between two dates
     *
     * @param t1 smaller time
     * @param t2 bigger time
     */
    public static int daysBetweenCalendar(Date t1, Date t2) {
        // Counts calendar-day boundaries and ignores the time of day. If the years differ, it adds
        // the full length of each year from year1 up to year2 - 1 (a year is 366 days when
        // divisible by 4 but not 100, or divisible by 400), then adds the day-of-year difference.
        // For example, Dec 31 23:00 to Jan 1 01:00 of a non-leap year1 gives 365 + (1 - 365) = 1.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(t2);

        int dayOfYear1 = c1.get(Calendar.DAY_OF_YEAR);
        int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        if (year1 != year2) {
            int count = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    count += 366;
                } else {
                    count += 365;
                }
            }
            return count + (dayOfYear2 - dayOfYear1);
        } else {
            return dayOfYear2 - dayOfYear1;
        }
    }

    /**
     * Indicates whether the given time is before an exact time point(now).
     *
     * @param date Date of the exact time point which will be compared.
     */
    public static boolean isInPast(Date date) {
        // Strictly earlier than the server date. A date equal to it counts as not in the past.
        return HeaderInterceptor.Companion.getServerDate().getTime() - date.getTime() > 0L;
    }

    public static String formatTimeUntil(Date targetDate) {
        Date currentTime = HeaderInterceptor.Companion.getServerDate();
        // A target already past the server date gives an empty string.
        if (targetDate.getTime() - currentTime.getTime() < 0) return "";

        long diffHours = hoursBetween(currentTime, targetDate);
        long days = 0;

        // Calendar days are used only once the gap is at least 24 hours, and they can exceed hours
        // / 24. From 22:00 to 08:00 two days later is 34 hours but 2 calendar days, giving "2".
        // Below 24 hours the result is whole hours, and below one hour it is whole minutes, which
        // may be "0".
        if (diffHours >= 24) {
            days = daysBetweenCalendar(currentTime, targetDate);
        }

        if (days > 0) {
            return days + "";
        } else if (diffHours > 0) {
            return diffHours + "";
        } else {
            long minutes = minutesBetween(currentTime, targetDate);
            return minutes + "";
        }
    }

    public static String formatElapsedText(Date targetDate) {
        Date currentTime = HeaderInterceptor.Companion.getServerDate();
        // A target date after the server date, like a gap under one minute, yields 刚刚.
        if (currentTime.getTime() - targetDate.getTime() < 0) return "刚刚";

        long diffHours = hoursBetween(targetDate, currentTime);
        long days = 0;

        if (diffHours >= 24) {
            days = daysBetweenCalendar(targetDate, currentTime);
        }

        String timeString = "刚刚";
        if (days > 0) {
            timeString = days + "";
        } else if (diffHours > 0) {
            timeString = diffHours + "";
        } else {
            long minutes = minutesBetween(targetDate, currentTime);
            if (minutes != 0) {
                timeString = minutes + "";
            }
        }

        return timeString;
    }

    /**
     * The timestamp is in seconds. Formatting it and parsing it back gives a Date at whole-second
     * precision in the default zone. The elapsed time is measured against the device clock, not
     * the server date.
     */
    public static String timeAgo(long timestamp) {
        String beginTime = TimeHelper.formatTimestamp(timestamp);

        Date beginDate = TimeHelper.parseDateTime(beginTime);

        if (beginDate == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();

        long elapsed = (currentTime - beginDate.getTime()) / 1000;

        int day = 60 * 60 * 24;
        int hour = 60 * 60;
        int minute = 60;

        // All thresholds are strict and a year is taken as 365 days. 3,700 s gives "1" (hours),
        // exactly 60 s gives "60" (seconds), and 1 s or less, including future times, gives "".
        if (elapsed > (day * 365)) {
            int year = (int) (elapsed / (day * 365));
            return year + "";
        } else if (elapsed > day) {
            int days = (int) (elapsed / day);
            return days + "";
        } else if (elapsed > hour) {
            int hours = (int) (elapsed / hour);
            return hours + "";
        } else if (elapsed > minute) {
            int minutes = (int) (elapsed / minute);
            return minutes + "";
        } else if (elapsed > 1) {
            return elapsed + "";
        } else {
            return "";
        }
    }

    /**
     * Formats a timestamp in seconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatTimestamp(long timestamp) {
        // Converts seconds to milliseconds and formats in the default time zone.
        Timestamp ts = new Timestamp(timestamp * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(ts);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string, or returns null if it cannot be parsed.
     */
    public static Date parseDateTime(String dateString) {
        if (dateString == null) {
            return null;
        }

        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            // A parse failure is printed and null is returned, which timeAgo turns into a null
            // result.
            e.printStackTrace();
        }

        return date;
    }

    public static boolean isOlderThanDays(Long timestamp, int days) {
        // The timestamp is in milliseconds. With days = 7 it is compared against the timestamp
        // plus 604,800,000 ms. A null timestamp throws when unboxed.
        return (HeaderInterceptor.Companion.getServerDate().getTime() > (timestamp + TimeUnit.DAYS.toMillis(days)));
    }

    public static String formatRecentDate(Date date) {
        // Checks in this order: null gives "", then today, then yesterday, then the day before
        // yesterday, then same year (each with its own pattern or fixed text), and otherwise
        // yyyy-MM-dd.
        return date != null
                ? isToday(date) ? DateFormatter.formatDate(date, "")
                : isYesterday(date) ? "" : isDayBeforeYesterday(date) ? ""
                : (isSameYear(date) ? DateFormatter.formatDate(date, "")
                : DateFormatter.formatDate(date, "yyyy-MM-dd")) : "";
    }

    public static String onlineStatusText(Date date) {
        Date currentTime = HeaderInterceptor.Companion.getServerDate();
        // A null date, or one at least 24 hours old, gives the active-recently text. Under 10
        // minutes gives the online text, under 60 minutes gives a minute count, and under 24 hours
        // gives an hour count. For example, 90 minutes ago gives the hour text with 1. A date
        // after the server date gives a negative minute count and so the online text.
        if (date == null) {
            return TextHelper.getString2(R.string.online_status_text_active_recently);
        } else if (minutesBetween(date, currentTime) < 10) {
            return TextHelper.getString2(R.string.online_status_text_active_online);
        } else if (minutesBetween(date, currentTime) < 60) {
            return TextHelper.getFormattedString(R.string.online_status_text_minute, new Object[]{minutesBetween(date, currentTime)});
        } else if (hoursBetween(date, currentTime) < 24) {
            return TextHelper.getFormattedString(R.string.online_status_text_hour, new Object[]{hoursBetween(date, currentTime)});
        } else {
            return TextHelper.getString2(R.string.online_status_text_active_recently);
        }
    }
}
