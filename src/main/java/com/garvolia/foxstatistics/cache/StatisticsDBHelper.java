/*
 * Opens the SQLite database named by DBConstant.DB_NAME through one helper per process and, when
 * the file is first created, builds three tables with identical columns: normal, at-once and
 * SYS_CHECK. The column constants are package-visible, so code in this package can query the same
 * names.
 */
package com.garvolia.foxstatistics.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvolia.foxstatistics.constant.DBConstant;

/**
 * The statistics_store database: one table per upload pipeline, all with the same columns.
 */
class StatisticsDBHelper extends SQLiteOpenHelper {

    static final String COLUMN_ID = "_id";
    static final String COLUMN_EVENT_NAME = "event_name";
    static final String COLUMN_EVENT = "event";
    static final String COLUMN_SEQ = "seq";
    static final String COLUMN_ENVIRONMENT = "environment";

    private static final int DB_VERSION = 1;

    /**
     * Volatile, so a helper built under the lock is seen fully by threads that take the unlocked
     * fast path.
     */
    private static volatile StatisticsDBHelper instance;

    static StatisticsDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsDBHelper.class) {
                if (instance == null) {
                    // Keeps the application context, so the process-wide helper holds on to no
                    // activity.
                    instance = new StatisticsDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private StatisticsDBHelper(Context context) {
        super(context, DBConstant.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when no database file exists yet, so the tables are added here on
        // first open only.
        createTable(db, DBConstant.EVENT_NORMAL_TABLE_NAME);
        createTable(db, DBConstant.EVENT_AT_ONCE_TABLE_NAME);
        createTable(db, DBConstant.EVENT_SC_TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String table) {
        // IF NOT EXISTS lets the same statement run on a database that already has the table;
        // event and environment must be non-null, while event_name and seq may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT_NAME + " TEXT, "
                + COLUMN_EVENT + " TEXT NOT NULL, "
                + COLUMN_SEQ + " INTEGER, "
                + COLUMN_ENVIRONMENT + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
