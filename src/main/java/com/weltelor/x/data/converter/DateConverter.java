/*
 * Room type converters mapping Date to an epoch-millisecond Long and back, passing null through
 * unchanged in both directions.
 */
package com.weltelor.x.data.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
