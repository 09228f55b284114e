/*
 * Maps Conversation objects to rows of table conversations and back, and runs every read and write
 * on that table. Writes go through an insertion adapter, an update adapter, or one of three
 * single-id shared statements run by executeWithId, each inside its own transaction. One-off reads
 * share readConversations and readLong. Observed reads wrap those same helpers in LiveData from
 * the invalidation tracker, which reruns the query whenever table conversations changes.
 * bindConversation and readConversation fix the column order and the conversions that both
 * directions depend on.
 */
package com.weltelor.x.message.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.message.data.Conversation;
import com.weltelor.x.message.data.MessageConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for table conversations, in the form Room writes for {@link ConversationDao}. The
 * latest message is stored as JSON through {@link MessageConverter}.
 */
@SuppressWarnings("unchecked")
public final class ConversationDaoImpl implements ConversationDao {
    /**
     * The database that every adapter, shared statement and query here is built on and run
     * against.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole rows with INSERT OR REPLACE, so inserting a conversation whose id already
     * exists overwrites the stored row instead of failing.
     */
    private final EntityInsertionAdapter<Conversation> __insertionAdapterOfConversation;

    /**
     * Rewrites every column of the row that has the same id; UPDATE OR ABORT rolls back that
     * statement on a constraint violation.
     */
    private final EntityDeletionOrUpdateAdapter<Conversation> __updateAdapterOfConversation;

    /**
     * This and the next two statements each take one id at index 1; executeWithId acquires and
     * releases them per call, so the compiled statement is reused across calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfUnpinConversation;

    private final SharedSQLiteStatement __preparedStmtOfPinConversation;

    private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

    /**
     * One instance turns the latest message into the JSON text of column latestMessage and back
     * for all rows.
     */
    private final MessageConverter __messageConverter = new MessageConverter();

    public ConversationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
            @Override
            public String createQuery() {
                // Twelve placeholders, filled in this column order by bindConversation.
                return "INSERT OR REPLACE INTO `conversations` (`id`,`latestMessage`,`unread`,`updateTimeStamp`,`hasToConfirmDating`,`matchingType`,`source`,`isTopping`,`isPopWindowOpen`,`isVip`,`receiveFlowerCount`,`expiredTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Conversation value) {
                bindConversation(statement, value);
            }
        };
        this.__updateAdapterOfConversation = new EntityDeletionOrUpdateAdapter<Conversation>(__db) {
            @Override
            public String createQuery() {
                // Indices 1 to 12 hold the new values, and the thirteenth, in the WHERE clause,
                // picks the row by id.
                return "UPDATE OR ABORT `conversations` SET `id` = ?,`latestMessage` = ?,`unread` = ?,`updateTimeStamp` = ?,`hasToConfirmDating` = ?,`matchingType` = ?,`source` = ?,`isTopping` = ?,`isPopWindowOpen` = ?,`isVip` = ?,`receiveFlowerCount` = ?,`expiredTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Conversation value) {
                bindConversation(statement, value);
                // The id is bound a second time for the WHERE clause, so the id column is
                // rewritten with its own value and the row is found by that id.
                statement.bindLong(13, value.getId());
            }
        };
        this.__preparedStmtOfUnpinConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE conversations set isTopping = 0 WHERE id = ?";
            }
        };
        this.__preparedStmtOfPinConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE conversations set isTopping = 1 WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes by id alone; an id with no row changes nothing.
                return "DELETE FROM conversations WHERE id = ?";
            }
        };
    }

    /**
     * Fills indices 1 to 12 in the INSERT column order, and both adapters call it. Booleans are
     * stored as 1 or 0. A null JSON string or a null expiry timestamp is bound as SQL NULL,
     * because unboxing a null Long into bindLong would throw.
     */
    private void bindConversation(SupportSQLiteStatement statement, Conversation value) {
        statement.bindLong(1, value.getId());
        final String latest = __messageConverter.encodeMessage(value.getLatestMessage());
        if (latest == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, latest);
        }
        statement.bindLong(3, value.getUnread());
        statement.bindLong(4, value.getUpdateTimeStamp());
        statement.bindLong(5, value.getHasToConfirmDating() ? 1 : 0);
        statement.bindLong(6, value.getMatchingType());
        statement.bindLong(7, value.getSource());
        statement.bindLong(8, value.isTopping() ? 1 : 0);
        statement.bindLong(9, value.isPopWindowOpen() ? 1 : 0);
        statement.bindLong(10, value.isVip() ? 1 : 0);
        statement.bindLong(11, value.getReceiveFlowerCount());
        // DateConverter turns the expiry Date into a Long timestamp, which may be null, hence the
        // check below.
        final Long expired = DateConverter.toTimestamp(value.getExpiredTime());
        if (expired == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, expired);
        }
    }

    /**
     * Columns are looked up by name, so any SELECT * on conversations works whatever the column
     * order; a column missing from the cursor throws. Integer flags read back as true for any
     * nonzero value.
     */
    private Conversation readConversation(Cursor cursor) {
        final Conversation item = new Conversation();
        item.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
        item.setLatestMessage(__messageConverter.decodeMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "latestMessage"))));
        item.setUnread(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "unread")));
        item.setUpdateTimeStamp(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "updateTimeStamp")));
        item.setHasToConfirmDating(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hasToConfirmDating")) != 0);
        item.setMatchingType(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "matchingType")));
        item.setSource(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "source")));
        item.setTopping(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isTopping")) != 0);
        item.setPopWindowOpen(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isPopWindowOpen")) != 0);
        item.setVip(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isVip")) != 0);
        item.setReceiveFlowerCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "receiveFlowerCount")));
        final int expired = CursorUtil.getColumnIndexOrThrow(cursor, "expiredTime");
        // expiredTime is tested for NULL first, so a NULL column reaches DateConverter as null
        // rather than as a number.
        item.setExpiredTime(DateConverter.toDate(cursor.isNull(expired) ? null : cursor.getLong(expired)));
        return item;
    }

    /**
     * Runs the query once and copies every row into a list sized to the row count. The cursor is
     * closed even if reading a row throws; the caller releases the statement.
     */
    private List<Conversation> readConversations(RoomSQLiteQuery statement) {
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            final List<Conversation> result = new ArrayList<Conversation>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readConversation(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Each returned LiveData owns its own acquired statement, which is released only when the
     * callable is finalized. The false argument makes each rerun happen outside a transaction.
     */
    private LiveData<List<Conversation>> observeList(String sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"conversations"}, false, new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() {
                return readConversations(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /** A SUM over no rows reads as SQL NULL, which comes back as null. */
    private Long readLong(RoomSQLiteQuery statement) {
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Reads the first column of the first row, and an empty cursor also gives null. Like
            // readConversations, it leaves releasing the statement to the caller.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Works like observeList but yields a single Long, so observers see null rather than 0 when no
     * row matches.
     */
    private LiveData<Long> observeLong(String sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"conversations"}, false, new Callable<Long>() {
            @Override
            public Long call() {
                return readLong(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Binds the id to the only placeholder and runs the statement in its own transaction. The
     * finally block ends the transaction and returns the shared statement even when the update
     * throws. The assert runs before anything is acquired.
     */
    private void executeWithId(SharedSQLiteStatement prepared, long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = prepared.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            prepared.release(_stmt);
        }
    }

    /**
     * Runs the insert inside a transaction; because of INSERT OR REPLACE, a second call with the
     * same id overwrites the row.
     */
    @Override
    public void insertConversation(Conversation conversations) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfConversation.insert(conversations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<Conversation>> observeConversations() {
        // Keeps rows with matchingType 0 or 1, plus matchingType 2 rows whose source is not 5,
        // newest update first; the matchingType 2, source 5 rows go to observeMatchedConversations
        // instead.
        return observeList("SELECT * FROM conversations WHERE (matchingType = 0 OR matchingType = 1 OR (matchingType = 2 AND source != 5)) ORDER BY updateTimeStamp DESC");
    }

    @Override
    public LiveData<Long> observeUnreadExcludingSystem() {
        // Sums unread over every row except id -1001, and gives null when no row matches.
        return observeLong("SELECT SUM(unread) from conversations WHERE id != -1001");
    }

    @Override
    public LiveData<List<Conversation>> observeVisibleConversations() {
        // Has no matchingType filter: it lists every row except id -1001, newest first.
        return observeList("SELECT * FROM conversations WHERE id != -1001 ORDER BY updateTimeStamp DESC");
    }

    @Override
    public Integer getTotalUnread() {
        // This sum runs once and narrows the Long total with intValue; an empty table gives null
        // rather than 0. The statement is released in finally because readLong does not release
        // it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(unread) from conversations", 0);
        __db.assertNotSuspendingTransaction();
        try {
            final Long total = readLong(_statement);
            return total == null ? null : total.intValue();
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<Long> observeTotalUnread() {
        return observeLong("SELECT SUM(unread) from conversations");
    }

    @Override
    public LiveData<List<Conversation>> observeMatchedConversations() {
        return observeList("SELECT * FROM conversations WHERE matchingType = 2 AND source = 5 ORDER BY updateTimeStamp DESC");
    }

    @Override
    public LiveData<Long> observeMatchedUnread() {
        // Unread total over the same rows that observeMatchedConversations lists.
        return observeLong("SELECT SUM(unread) from conversations WHERE matchingType = 2 AND source = 5");
    }

    @Override
    public Conversation getConversation(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations WHERE id = ?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        try {
            final List<Conversation> rows = readConversations(_statement);
            // Returns the first matching row, or null when no row has this id.
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<Conversation> observeConversation(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations WHERE id = ?", 1);
        // The id is bound once here, so this LiveData keeps watching that one id; any change to
        // table conversations, even to another row, reruns the query.
        _statement.bindLong(1, id);
        return __db.getInvalidationTracker().createLiveData(new String[]{"conversations"}, false, new Callable<Conversation>() {
            @Override
            public Conversation call() {
                final List<Conversation> rows = readConversations(_statement);
                return rows.isEmpty() ? null : rows.get(0);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void updateConversation(Conversation conversation) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Finds the row by id; if no row has that id, nothing is written and no error is
            // raised.
            __updateAdapterOfConversation.handle(conversation);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void unpinConversation(long id) {
        // Sets only isTopping to 0 for this id; updateTimeStamp and the other columns stay as they
        // are.
        executeWithId(__preparedStmtOfUnpinConversation, id);
    }

    @Override
    public void pinConversation(long id) {
        executeWithId(__preparedStmtOfPinConversation, id);
    }

    @Override
    public void deleteConversation(long otherUserID) {
        // The parameter is bound as the row id; rows in other tables are not touched.
        executeWithId(__preparedStmtOfDeleteConversation, otherUserID);
    }
}
