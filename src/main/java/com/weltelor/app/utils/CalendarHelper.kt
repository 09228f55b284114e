/*
 * Writes reminder events into the device calendar through the Calendar content provider, using a
 * dedicated local calendar that it creates when first needed. addCalendarEvent resolves that
 * calendar with getOrCreateCalendarId, which queries by account, inserts as a sync adapter if
 * nothing is found, and then queries again. It then inserts the event and one alert reminder.
 * deleteCalendarEvents and findEventId scan every event the provider returns, matching by title or
 * by exact start time. Each public method does nothing, or returns -1, when the context is null or
 * PermissionUtils reports the calendar permissions missing, so callers must obtain those
 * permissions first.
 */
package com.weltelor.app.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.weltelor.x.permission.PermissionUtils
import java.util.Calendar
import java.util.TimeZone

/**
 * The private constructor and InstanceHolder give one shared instance, created on the first
 * getInstance call; the class keeps no mutable state.
 */
class CalendarHelper private constructor() {

    companion object {
        private const val CALENDARS_URI = "content://com.android.calendar/calendars"
        private const val EVENTS_URI = "content://com.android.calendar/events"
        private const val REMINDERS_URI = "content://com.android.calendar/reminders"

        /**
         * ACCOUNT_NAME and ACCOUNT_TYPE are the lookup key in queryCalendarId. Changing either
         * means a calendar created earlier is no longer found, and a new one is inserted.
         */
        private const val CALENDAR_NAME = "marryApp"
        private const val ACCOUNT_NAME = "account@calendar.example"
        private const val ACCOUNT_TYPE = "com.android.exchange"
        private const val DISPLAY_NAME = "牵手APP"

        /**
         * Number of minutes before DTSTART at which the reminder alerts when the caller passes no
         * value.
         */
        private const val DEFAULT_REMINDER_MINUTES = 10

        fun getInstance() = InstanceHolder.instance
    }

    private object InstanceHolder {
        @JvmField
        val instance = CalendarHelper()
    }

    /** 添加日历事件 */
    fun addCalendarEvent(
        context: Context?,
        title: String,
        startMillis: Long,
        endMillis: Long,
        minutes: Int = DEFAULT_REMINDER_MINUTES
    ) {
        if (context == null) return
        if (!PermissionUtils.hasPermissions(*PermissionUtils.CALENDAR_PERMISSIONS)) {
            return
        }
        // A negative id means the calendar could be neither found nor created, and the event is
        // dropped without notice.
        val calId = getOrCreateCalendarId(context)
        if (calId < 0) return

        // Passing the values through Calendar leaves the milliseconds unchanged, so start equals
        // startMillis and end equals endMillis.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startMillis
        val start = calendar.time.time
        calendar.timeInMillis = endMillis
        val end = calendar.time.time

        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.CALENDAR_ID, calId)
        event.put(CalendarContract.Events.DTSTART, start)
        event.put(CalendarContract.Events.DTEND, end)
        event.put(CalendarContract.Events.HAS_ALARM, 1)
        // The event zone is fixed to Asia/Shanghai, while the calendar itself uses the device
        // zone. DTSTART and DTEND stay epoch milliseconds either way.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")

        val uri = context.contentResolver.insert(Uri.parse(EVENTS_URI), event)
        // The reminder needs the new event's row id, parsed from the last segment of the returned
        // URI, so it is added only when the insert succeeded.
        if (uri != null) {
            val values = ContentValues()
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri))
            values.put(CalendarContract.Reminders.MINUTES, minutes)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            context.contentResolver.insert(Uri.parse(REMINDERS_URI), values)
        }
    }

    /** 删除日历事件 */
    fun deleteCalendarEvents(context: Context?, title: String) {
        if (context == null) return
        if (!PermissionUtils.hasPermissions(*PermissionUtils.CALENDAR_PERMISSIONS)) {
            return
        }
        // No selection is passed, so every event in every calendar visible to the app is read and
        // then filtered in code.
        val eventCursor =
            context.contentResolver.query(Uri.parse(EVENTS_URI), null, null, null, null)
        if (eventCursor == null) return

        // Any exception during the scan is swallowed. Events deleted before it stay deleted, and
        // finally always closes the cursor.
        try {
            if (eventCursor.count > 0) {
                eventCursor.moveToFirst()
                while (!eventCursor.isAfterLast) {
                    val eventTitle =
                        eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE))
                    // Matching is exact and case-sensitive, every matching event is deleted, and
                    // an empty title deletes nothing.
                    if (!TextUtils.isEmpty(title) && title == eventTitle) {
                        val id =
                            eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID))
                        val deleteUri =
                            ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id.toLong())
                        val rows = context.contentResolver.delete(deleteUri, null, null)
                        // A delete that reports -1 rows ends the scan early and leaves later
                        // matches in place.
                        if (rows == -1) return
                    }
                    eventCursor.moveToNext()
                }
            }
        } catch (e: Exception) {
        } finally {
            eventCursor.close()
        }
    }

    /** 查找日历事件ID */
    fun findEventId(context: Context?, startMillis: Long): Long {
        if (context == null) return -1L
        if (!PermissionUtils.hasPermissions(*PermissionUtils.CALENDAR_PERMISSIONS)) {
            return -1L
        }
        // Searches all events, not only this helper's calendar, and returns the first row whose
        // DTSTART equals startMillis to the millisecond.
        val cursor = context.contentResolver.query(Uri.parse(EVENTS_URI), null, null, null, null)
            ?: return -1L

        try {
            if (cursor.count > 0) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startMillis
                val start = calendar.time.time
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val eventStart =
                        cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART))
                    if (start == eventStart) {
                        val id =
                            cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))
                        return id.toLong()
                    }
                    cursor.moveToNext()
                }
            }
            // -1 means not found here. The method returns the same value for a null context,
            // missing permission, a null cursor or any exception.
            return -1L
        } catch (e: Exception) {
            return -1L
        } finally {
            cursor.close()
        }
    }

    /** 获取日历ID */
    private fun getOrCreateCalendarId(context: Context): Int {
        // The returned id comes from a fresh account lookup after the insert, so a calendar that
        // was inserted but is not found again still yields -1.
        var calId = queryCalendarId(context)
        if (calId < 0) {
            val newCalendarId = insertCalendar(context)
            if (newCalendarId >= 0) {
                calId = queryCalendarId(context)
            } else {
                calId = -1
            }
        }
        return calId
    }

    /** 查询日历ID */
    private fun queryCalendarId(context: Context): Int {
        // Returns -1 when the cursor is null, when no row matches the account, or when reading the
        // row throws.
        val cursor = context.contentResolver.query(
            Uri.parse(CALENDARS_URI),
            null,
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(ACCOUNT_NAME, ACCOUNT_TYPE),
            null
        ) ?: return -1
        var calId = -1

        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                // Takes the first calendar row of the account used by the calendar inserted below.
                calId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } catch (e: Exception) {
            return -1
        } finally {
            cursor.close()
        }
        return calId
    }

    /** 插入日历 */
    private fun insertCalendar(context: Context): Long {
        // The new calendar takes the device's default time zone id, while events added to it use a
        // fixed zone.
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        value.put(
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.CAL_ACCESS_OWNER
        )
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

        // The provider accepts calendar inserts only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER together with the account name and type that flag requires.
        val calendarUri = Uri.parse(CALENDARS_URI)
            .buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            .build()

        // Returns the new row id parsed from the result URI, or -1 when the provider returns null.
        val result = context.contentResolver.insert(calendarUri, value) ?: return -1
        return ContentUris.parseId(result)
    }
}
