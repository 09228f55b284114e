/*
 * Stores statistics events as rows of one table reached through the shared StatisticsDBHelper,
 * with one lazily created instance each for the normal, at-once and sc tables. Every read and
 * delete is filtered by the environment column. Events written under one build mode are therefore
 * counted, fetched and removed only under that same mode. Batches are read with getEvents and
 * later deleted by their _id through removeEvents.
 */
package com.garvolia.foxstatistics.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garvolia.foxstatistics.Statistics;
import com.garvolia.foxstatistics.constant.DBConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * ICacheHelper over one table of the statistics_store database. Rows come out oldest first.
 */
public class SQLiteCacheHelper implements ICacheHelper {

    /**
     * Each is created on first use inside its synchronized accessor and reused afterwards.
     */
    private static volatile SQLiteCacheHelper normal;
    private static volatile SQLiteCacheHelper atOnce;
    private static volatile SQLiteCacheHelper sc;

    private final StatisticsDBHelper dbHelper;
    private final String table;

    /**
     * The constructor is public, so other tables of the same database can also be wrapped.
     */
    public SQLiteCacheHelper(Context context, String table) {
        this.dbHelper = StatisticsDBHelper.getInstance(context);
        this.table = table;
    }

    /** The normal_logs table; needs Statistics.init first. */
    public static synchronized SQLiteCacheHelper normal() {
        if (normal == null) {
            normal = new SQLiteCacheHelper(Statistics.getApplicationContext(), DBConstant.EVENT_NORMAL_TABLE_NAME);
        }
        return normal;
    }

    /** The at_once_logs table; needs Statistics.init first. */
    public static synchronized SQLiteCacheHelper atOnce() {
        if (atOnce == null) {
            atOnce = new SQLiteCacheHelper(Statistics.getApplicationContext(), DBConstant.EVENT_AT_ONCE_TABLE_NAME);
        }
        return atOnce;
    }

    /** The sc_logs table; needs Statistics.init first. */
    public static synchronized SQLiteCacheHelper sc() {
        if (sc == null) {
            sc = new SQLiteCacheHelper(Statistics.getApplicationContext(), DBConstant.EVENT_SC_TABLE_NAME);
        }
        return sc;
    }

    @Override
    public long writeEventLog(String eventName, String parameters, long sequence, String environment) {
        ContentValues values = new ContentValues();
        values.put(StatisticsDBHelper.COLUMN_EVENT_NAME, eventName);
        values.put(StatisticsDBHelper.COLUMN_EVENT, parameters);
        values.put(StatisticsDBHelper.COLUMN_SEQ, sequence);
        values.put(StatisticsDBHelper.COLUMN_ENVIRONMENT, environment);
        // Returns the new row id, or -1 when the insert fails.
        return dbHelper.getWritableDatabase().insert(table, null, values);
    }

    @Override
    public List<EventLog> getEvents(String environment, int limit) {
        List<EventLog> logs = new ArrayList<>();
        // LIMIT takes limit as text: limit 50 with 120 matching rows returns the 50 with the
        // smallest _id. A negative limit means no bound in SQLite.
        Cursor cursor = dbHelper.getReadableDatabase().query(table,
                new String[]{StatisticsDBHelper.COLUMN_ID, StatisticsDBHelper.COLUMN_EVENT,
                        StatisticsDBHelper.COLUMN_SEQ, StatisticsDBHelper.COLUMN_ENVIRONMENT},
                StatisticsDBHelper.COLUMN_ENVIRONMENT + " = ?", new String[]{environment},
                null, null, StatisticsDBHelper.COLUMN_ID + " ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventLog log = new EventLog();
                // Column indexes follow the projection order of id, event, seq and environment;
                // the event name column is not read back.
                log._id = cursor.getLong(0);
                log.event = cursor.getString(1);
                log.seq = cursor.getLong(2);
                log.environment = cursor.getString(3);
                logs.add(log);
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    @Override
    public int getEventsNum(String environment) {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), table,
                StatisticsDBHelper.COLUMN_ENVIRONMENT + " = ?", new String[]{environment});
    }

    @Override
    public long removeSingleEvent(EventLog eventLog, String environment) {
        // Returns the number of rows deleted, which is 0 when the row is already gone or belongs
        // to another environment.
        return dbHelper.getWritableDatabase().delete(table,
                StatisticsDBHelper.COLUMN_ID + " = ? AND " + StatisticsDBHelper.COLUMN_ENVIRONMENT + " = ?",
                new String[]{String.valueOf(eventLog._id), environment});
    }

    @Override
    public void removeEvents(List<EventLog> logs, String environment) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        // getWritableDatabase hands back the same open database, so every removeSingleEvent delete
        // runs inside this transaction: all rows go together, or none do if a delete throws.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (EventLog log : logs) {
                removeSingleEvent(log, environment);
            }
            // Without this mark, endTransaction rolls every delete back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
