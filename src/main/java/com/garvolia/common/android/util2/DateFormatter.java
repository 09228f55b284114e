/*
 * Formats and parses dates with SimpleDateFormat, keyed by pattern string, and supplies pattern
 * constants for callers. getFormatter lazily creates one ThreadLocal per pattern in a shared map.
 * Each thread therefore reuses its own formatter for a given pattern, and no formatter instance is
 * used by two threads. Every public method goes through getFormatter. Formatters use the default
 * Locale as it stands when a thread first asks for that pattern.
 */
package com.garvolia.common.android.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateFormatter {
    public static final String ISO8601_MILLIS_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    public static final String YEAR = "yyyy";
    public static final String MONTH_ABBR = "MMM";
    public static final String DAY_OF_MONTH = "dd";
    public static final String COMPACT_DATE = "yyyyMMdd";
    public static final String SLASH_DATE = "yyyy/MM/dd";
    public static final String TIME_HOUR_MINUTE = "HH:mm";
    /**
     * The CJK characters are copied through as literals because only ASCII letters are pattern
     * letters, and single M and d print month and day without zero padding.
     */
    public static final String CHINESE_DATE_TIME = YEAR + "年M月d日" + " " + TIME_HOUR_MINUTE;
    public static final String CHINESE_MONTH_DAY_TIME = "M月d日" + " " + TIME_HOUR_MINUTE;

    public static final String TIME_24H_SECONDS = "HH:mm:ss";
    public static final String DATE_DASH = "yyyy-MM-dd";
    // I.e. 11-30
    public static final String MONTH_DAY = "MM-dd";
    // I.e. Monday 01/12
    public static final String WEEKDAY_MONTH_DAY = "EEEE MM/dd";
    // I.e. Monday 13/01/15
    public static final String WEEKDAY_DATE_SHORT_YEAR = "EEEE yy/MM/dd";
    // Monday 13/01/15 18:55
    public static final String WEEKDAY_DATE_TIME_SHORT_YEAR = "EEEE yy/MM/dd HH:mm";
    public static final String WEEKDAY_DATE_TIME_SECONDS = "EEEE yy/MM/dd HH:mm:ss";
    public static final String WEEKDAY = "EEEE";
    public static final String US_DATE = "MM/dd/yyyy";
    public static final String DATE_DASH_ALT = "yyyy-MM-dd";
    public static final String TIME_12H = "hh:mm aa";
    // Fri, 08 Nov 2013 23:00:00 GMT
    public static final String RFC1123_DATE = "EEE, dd MMM yyyy HH:mm:ss z";
    // 2012-02-20T13:08:42
    public static final String ISO8601_SECONDS = "yyyy-MM-dd'T'HH:mm:ss";

    private static final Object LOCK = new Object();

    /**
     * Gains one entry per distinct pattern requested and no code here removes entries. The
     * ConcurrentHashMap lets the fast path read without holding LOCK.
     */
    private static Map<String, ThreadLocal<SimpleDateFormat>> FORMATTERS_BY_PATTERN =
            new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    private static SimpleDateFormat getFormatter(final String pattern) {
        // The first, unlocked get serves the common case. The second get under LOCK stops two
        // threads that miss at the same moment from installing different ThreadLocals for the same
        // pattern.
        ThreadLocal<SimpleDateFormat> formatterForPattern = FORMATTERS_BY_PATTERN.get(pattern);
        if (formatterForPattern == null) {
            synchronized (LOCK) {
                formatterForPattern = FORMATTERS_BY_PATTERN.get(pattern);
                if (formatterForPattern == null) {
                    // One formatter per thread, since SimpleDateFormat is not thread-safe.
                    formatterForPattern = new ThreadLocal<SimpleDateFormat>() {
                        @Override
                        protected SimpleDateFormat initialValue() {
                            return create();
                        }

                        protected SimpleDateFormat create() {
                            // Locale.getDefault() is read when a thread first needs this pattern,
                            // so a later locale change does not affect formatters that already
                            // exist.
                            return new SimpleDateFormat(pattern, Locale.getDefault());
                        }
                    };
                    FORMATTERS_BY_PATTERN.put(pattern, formatterForPattern);
                }
            }
        }
        // Returns this thread's instance, creating it on first use through initialValue. State set
        // on it, such as a time zone, persists into later calls on the same thread and pattern,
        // which is why formatDateInZone restores the zone.
        return formatterForPattern.get();
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat formatter = getFormatter(pattern);
        return formatter.format(date);
    }

    public static String formatDateInZone(Date date, String pattern, TimeZone tz) {
        SimpleDateFormat formatter = getFormatter(pattern);
        // The zone is set on this thread's shared formatter only for this call, then restored.
        TimeZone previous = formatter.getTimeZone();
        formatter.setTimeZone(tz);
        try {
            return formatter.format(date);
        } finally {
            // Restoring in finally keeps the temporary zone from leaking into later calls even
            // when format throws.
            formatter.setTimeZone(previous);
        }
    }

    /**
     * Format.format accepts a Date or a Number taken as epoch milliseconds, for example 0L gives
     * the start of 1970 UTC shown in the default zone. Any other type throws
     * IllegalArgumentException.
     */
    public static String formatObject(Object o, String pattern) {
        SimpleDateFormat formatter = getFormatter(pattern);
        return formatter.format(o);
    }

    /** formatObject under its short name: a Date or epoch milliseconds. */
    public static String format(Object o, String pattern) {
        return formatObject(o, pattern);
    }

    /**
     * Uses this thread's formatter in its default lenient mode. Text whose start does not match
     * the pattern throws ParseException, and any text after a successful match is ignored.
     */
    public static Date parseDate(String date, String pattern) throws ParseException {
        SimpleDateFormat formatter = getFormatter(pattern);
        return formatter.parse(date);
    }
}
