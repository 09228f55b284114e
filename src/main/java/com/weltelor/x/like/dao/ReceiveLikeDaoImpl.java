/*
 * Stores and reads rows of the receive_like_relation_2 table through Room. Each row holds another
 * user's id, that user turned into a string by UserConverter, an update time, and the unRead and
 * isRemote flags stored as 1 or 0. Writes use adapters and shared statements set up in the
 * constructor, and each write runs in its own transaction. One-shot reads bind a RoomSQLiteQuery,
 * map the cursor and release the query in a finally block, while LiveData and paging factories
 * re-run their query whenever the table changes. Every full-row read maps columns by name into the
 * five-argument ReceiveLikeRelationship constructor, in the same order the insert binds them.
 */
package com.weltelor.x.like.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import com.weltelor.x.data.converter.UserConverter;
import com.weltelor.x.db.user.User;
import com.weltelor.x.like.data.ReceiveLikeRelationship;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ReceiveLikeDaoImpl implements ReceiveLikeRelationDao {
    /**
     * Database that every adapter, shared statement, query and LiveData in this class runs
     * against; all transactions begin and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds a whole ReceiveLikeRelationship into the INSERT OR REPLACE statement; used only by
     * insert.
     */
    private final EntityInsertionAdapter<ReceiveLikeRelationship> __insertionAdapterOfReceiveLikeRelationship;

    /**
     * A single converter instance serves both the write binds and every row mapping, so the string
     * written for a User is read back by the same converter.
     */
    private final UserConverter __userConverter = new UserConverter();

    /**
     * Deletes by otherUserId alone, so two relationship objects with the same id but different
     * other fields delete the same row.
     */
    private final EntityDeletionOrUpdateAdapter<ReceiveLikeRelationship> __deletionAdapterOfReceiveLikeRelationship;

    /**
     * Reusable UPDATE that clears the unRead flag; acquire hands out the compiled statement and
     * release returns it, so each acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

    /**
     * Reusable single-row DELETE keyed by the other user's id.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByOtherUserId;

    /**
     * Reusable UPDATE that rewrites only the stored user string of one row.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateOtherUser;

    /**
     * Sets up the adapters and shared statements against the given database.
     */
    public ReceiveLikeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReceiveLikeRelationship = new EntityInsertionAdapter<ReceiveLikeRelationship>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes SQLite drop a conflicting row (by primary key or unique
                // constraint) and write the new one instead of failing; the five placeholders
                // follow the column list order.
                return "INSERT OR REPLACE INTO `receive_like_relation_2` (`otherUserId`,`otherUser`,`updatedTime`,`unRead`,`isRemote`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ReceiveLikeRelationship value) {
                // Bind positions 1 to 5 must stay in step with the column list in createQuery;
                // shifting one would write values into the wrong columns.
                statement.bindLong(1, value.getOtherUserId());
                final String _tmp;
                _tmp = __userConverter.toJson(value.getOtherUser());
                // When the converter yields null, the column is set to SQL NULL instead of being
                // bound as a string.
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                statement.bindLong(3, value.getUpdatedTime());
                final int _tmp_1;
                // Booleans are stored as 1 or 0; the readers below treat any nonzero value as
                // true.
                _tmp_1 = value.getUnRead() ? 1 : 0;
                statement.bindLong(4, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isRemote() ? 1 : 0;
                statement.bindLong(5, _tmp_2);
            }
        };
        this.__deletionAdapterOfReceiveLikeRelationship = new EntityDeletionOrUpdateAdapter<ReceiveLikeRelationship>(__db) {
            @Override
            public String createQuery() {
                // The single placeholder is filled from the object's otherUserId by bind below.
                return "DELETE FROM `receive_like_relation_2` WHERE `otherUserId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ReceiveLikeRelationship value) {
                statement.bindLong(1, value.getOtherUserId());
            }
        };
        this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only rows whose flag is currently 1 are rewritten, so already-read rows are left
                // untouched.
                final String _query = "UPDATE receive_like_relation_2 set unRead = 0 WHERE unRead = 1";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByOtherUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite column names are case-insensitive, so otherUserID here matches the
                // otherUserId column.
                final String _query = "DELETE FROM receive_like_relation_2 WHERE otherUserID = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateOtherUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 takes the user string and placeholder 2 the row id;
                // updateOtherUser binds them in that order.
                final String _query = "UPDATE receive_like_relation_2 set otherUser = ? WHERE otherUserId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(ReceiveLikeRelationship relationship) {
        // __db.setTransactionSuccessful() is reached only when the adapter call returns normally. The finally block runs
        // __db.endTransaction() whether or not the call threw.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // With OR REPLACE, inserting a relationship whose key already exists replaces the
            // stored row, for example refreshing updatedTime and unRead for the same otherUserId.
            __insertionAdapterOfReceiveLikeRelationship.insert(relationship);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the given relationships and returns the number of removed rows.
    @Override
    public int deleteAll(List<ReceiveLikeRelationship> relationships) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the DELETE once per list element and adds up the affected rows;
            // elements with no matching row add 0, so deleting three objects of which two exist
            // returns 2, and an empty list returns 0.
            _total += __deletionAdapterOfReceiveLikeRelationship.handleMultiple(relationships);
            __db.setTransactionSuccessful();
            // The return value is computed inside the try; the finally block still ends the
            // transaction, which commits because it was marked successful first.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void markAllRead() {
        __db.assertNotSuspendingTransaction();
        // The statement is taken before the try and handed back through release(_stmt) in the finally
        // block. It is therefore returned on both success and failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // The count from executeUpdateDelete is discarded; a table with no unread rows simply
            // commits an update of zero rows.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkAllRead.release(_stmt);
        }
    }

    @Override
    public void deleteByOtherUserId(long otherUserId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOtherUserId.acquire();
        // The id is bound before the transaction begins; the statement has just this one
        // placeholder.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, otherUserId);
        __db.beginTransaction();
        try {
            // If no row has this id, the delete affects nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByOtherUserId.release(_stmt);
        }
    }

    @Override
    public void updateOtherUser(long otherUserId, User user) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOtherUser.acquire();
        int _argIndex = 1;
        final String _tmp;
        // The user is turned into its stored string form by the same converter the insert uses.
        _tmp = __userConverter.toJson(user);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        // Position 2 is the WHERE placeholder, so the id must be bound after the user string.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, otherUserId);
        __db.beginTransaction();
        try {
            // An UPDATE creates no row; when no row has this otherUserId nothing changes, so new
            // relationships must go through insert.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateOtherUser.release(_stmt);
        }
    }

    @Override
    public DataSource.Factory<Integer, ReceiveLikeRelationship> getPagedAll() {
        // Excludes only rows whose id is exactly -2 and orders newest first; with ids 5, -1 and -2
        // stored, the list holds 5 and -1.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC";
        // The query has no arguments and is shared by every data source this factory creates, so
        // it is not released here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, ReceiveLikeRelationship>() {
            @Override
            public DataSource<Integer, ReceiveLikeRelationship> create() {
                // Paging asks the factory for a fresh source after the current one is invalidated,
                // so each call builds a new one over the same query.
                return createSource();
            }

            public LimitOffsetDataSource<ReceiveLikeRelationship> createSource() {
                // Listing the table makes the source invalidate when receive_like_relation_2
                // changes; the false argument says the query need not run inside a transaction.
                return new LimitOffsetDataSource<ReceiveLikeRelationship>(__db, _statement, false, new String[]{"receive_like_relation_2"}) {
                    @Override
                    protected List<ReceiveLikeRelationship> convertRows(Cursor cursor) {
                        // Columns are looked up by name once per cursor; getColumnIndexOrThrow
                        // throws if a column is absent, so renaming a column breaks the read.
                        final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(cursor, "otherUserId");
                        final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(cursor, "otherUser");
                        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTime");
                        final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(cursor, "unRead");
                        final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(cursor, "isRemote");
                        // The cursor's row count is used as the list's initial capacity.
                        final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final ReceiveLikeRelationship _item;
                            final long _tmpOtherUserId;
                            _tmpOtherUserId = cursor.getLong(_cursorIndexOfOtherUserId);
                            final User _tmpOtherUser;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfOtherUser);
                            // The stored string, which may be SQL NULL, goes through the converter
                            // to rebuild the User.
                            _tmpOtherUser = __userConverter.fromJson(_tmp);
                            final long _tmpUpdatedTime;
                            _tmpUpdatedTime = cursor.getLong(_cursorIndexOfUpdatedTime);
                            final boolean _tmpUnRead;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfUnRead);
                            // Any nonzero stored value reads back as true, matching the 1/0
                            // written by the insert.
                            _tmpUnRead = _tmp_1 != 0;
                            final boolean _tmpIsRemote;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsRemote);
                            _tmpIsRemote = _tmp_2 != 0;
                            // Constructor argument order must match the entity: id, user, time,
                            // unRead, isRemote.
                            _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public DataSource.Factory<Integer, ReceiveLikeRelationship> getPagedFirstPage() {
        // Same filter and order as getPagedAll, but the LIMIT inside the query caps the whole list
        // at the 11 newest matching rows however many pages are requested.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC LIMIT 11";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, ReceiveLikeRelationship>() {
            @Override
            public DataSource<Integer, ReceiveLikeRelationship> create() {
                return createSource();
            }

            public LimitOffsetDataSource<ReceiveLikeRelationship> createSource() {
                return new LimitOffsetDataSource<ReceiveLikeRelationship>(__db, _statement, false, new String[]{"receive_like_relation_2"}) {
                    @Override
                    protected List<ReceiveLikeRelationship> convertRows(Cursor cursor) {
                        final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(cursor, "otherUserId");
                        final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(cursor, "otherUser");
                        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTime");
                        final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(cursor, "unRead");
                        final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(cursor, "isRemote");
                        final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(cursor.getCount());
                        // Each row is mapped exactly as in getPagedAll.
                        while (cursor.moveToNext()) {
                            final ReceiveLikeRelationship _item;
                            final long _tmpOtherUserId;
                            _tmpOtherUserId = cursor.getLong(_cursorIndexOfOtherUserId);
                            final User _tmpOtherUser;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfOtherUser);
                            _tmpOtherUser = __userConverter.fromJson(_tmp);
                            final long _tmpUpdatedTime;
                            _tmpUpdatedTime = cursor.getLong(_cursorIndexOfUpdatedTime);
                            final boolean _tmpUnRead;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfUnRead);
                            _tmpUnRead = _tmp_1 != 0;
                            final boolean _tmpIsRemote;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsRemote);
                            _tmpIsRemote = _tmp_2 != 0;
                            _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public DataSource.Factory<Integer, ReceiveLikeRelationship> getPagedLimit101() {
        // Same filter and order as getPagedAll, capped at the 101 newest matching rows.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC LIMIT 101";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, ReceiveLikeRelationship>() {
            @Override
            public DataSource<Integer, ReceiveLikeRelationship> create() {
                return createSource();
            }

            public LimitOffsetDataSource<ReceiveLikeRelationship> createSource() {
                return new LimitOffsetDataSource<ReceiveLikeRelationship>(__db, _statement, false, new String[]{"receive_like_relation_2"}) {
                    @Override
                    protected List<ReceiveLikeRelationship> convertRows(Cursor cursor) {
                        final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(cursor, "otherUserId");
                        final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(cursor, "otherUser");
                        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTime");
                        final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(cursor, "unRead");
                        final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(cursor, "isRemote");
                        final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final ReceiveLikeRelationship _item;
                            final long _tmpOtherUserId;
                            _tmpOtherUserId = cursor.getLong(_cursorIndexOfOtherUserId);
                            final User _tmpOtherUser;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfOtherUser);
                            _tmpOtherUser = __userConverter.fromJson(_tmp);
                            final long _tmpUpdatedTime;
                            _tmpUpdatedTime = cursor.getLong(_cursorIndexOfUpdatedTime);
                            final boolean _tmpUnRead;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfUnRead);
                            _tmpUnRead = _tmp_1 != 0;
                            final boolean _tmpIsRemote;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsRemote);
                            _tmpIsRemote = _tmp_2 != 0;
                            _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public DataSource.Factory<Integer, ReceiveLikeRelationship> getPagedValid() {
        // Keeps only ids of 0 or more, so all negative ids are dropped; with ids 5, -1 and -2
        // stored, only 5 remains.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, ReceiveLikeRelationship>() {
            @Override
            public DataSource<Integer, ReceiveLikeRelationship> create() {
                return createSource();
            }

            public LimitOffsetDataSource<ReceiveLikeRelationship> createSource() {
                return new LimitOffsetDataSource<ReceiveLikeRelationship>(__db, _statement, false, new String[]{"receive_like_relation_2"}) {
                    @Override
                    protected List<ReceiveLikeRelationship> convertRows(Cursor cursor) {
                        final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(cursor, "otherUserId");
                        final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(cursor, "otherUser");
                        final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "updatedTime");
                        final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(cursor, "unRead");
                        final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(cursor, "isRemote");
                        final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(cursor.getCount());
                        // Each row is mapped exactly as in getPagedAll.
                        while (cursor.moveToNext()) {
                            final ReceiveLikeRelationship _item;
                            final long _tmpOtherUserId;
                            _tmpOtherUserId = cursor.getLong(_cursorIndexOfOtherUserId);
                            final User _tmpOtherUser;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfOtherUser);
                            _tmpOtherUser = __userConverter.fromJson(_tmp);
                            final long _tmpUpdatedTime;
                            _tmpUpdatedTime = cursor.getLong(_cursorIndexOfUpdatedTime);
                            final boolean _tmpUnRead;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfUnRead);
                            _tmpUnRead = _tmp_1 != 0;
                            final boolean _tmpIsRemote;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsRemote);
                            _tmpIsRemote = _tmp_2 != 0;
                            _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public List<Long> getOtherUserIds(int limit) {
        // Same id filter and order as getPagedValid, returning ids only; SQLite treats a negative
        // LIMIT as no limit, so -1 returns every matching id and 0 returns an empty list.
        final String _sql = "SELECT otherUserId FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        // Checks that no suspending transaction is open on the calling thread before running the
        // blocking query.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL id value is added as a null element rather than skipped, so the list
                // length equals the number of rows read.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released; the released query must not be
            // bound or run again.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<ReceiveLikeRelationship>> getLiveRecent(int limit) {
        // Same rows as getPagedValid, limited to the newest limit rows; the limit is bound once
        // and stays fixed for the LiveData's lifetime.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        // The callable runs off the main thread when the LiveData is active and again after each
        // change to the listed table, so the bound statement is reused on every run.
        return __db.getInvalidationTracker().createLiveData(new String[]{"receive_like_relation_2"}, false, new Callable<List<ReceiveLikeRelationship>>() {
            @Override
            public List<ReceiveLikeRelationship> call() throws Exception {
                return fetchList();
            }

            public List<ReceiveLikeRelationship> fetchList() throws Exception{
                // Each run opens its own cursor and closes it after mapping, leaving the statement
                // itself bound for the next run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserId");
                    final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUser");
                    final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
                    final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
                    final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
                    final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ReceiveLikeRelationship _item;
                        final long _tmpOtherUserId;
                        _tmpOtherUserId = _cursor.getLong(_cursorIndexOfOtherUserId);
                        final User _tmpOtherUser;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfOtherUser);
                        _tmpOtherUser = __userConverter.fromJson(_tmp);
                        final long _tmpUpdatedTime;
                        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
                        final boolean _tmpUnRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUnRead);
                        _tmpUnRead = _tmp_1 != 0;
                        final boolean _tmpIsRemote;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemote);
                        _tmpIsRemote = _tmp_2 != 0;
                        _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query is only released once the observed LiveData is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<ReceiveLikeRelationship> getLiveByOtherUserId(long userId) {
        // Emits the single row for this id, or null when none exists, and re-emits after any
        // change to the table, even to other rows.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        return __db.getInvalidationTracker().createLiveData(new String[]{"receive_like_relation_2"}, false, new Callable<ReceiveLikeRelationship>() {
            @Override
            public ReceiveLikeRelationship call() throws Exception {
                return fetchRelationship();
            }

            public ReceiveLikeRelationship fetchRelationship() throws Exception{
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserId");
                    final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUser");
                    final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
                    final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
                    final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
                    final ReceiveLikeRelationship _result;
                    // Only the first row is read; a missing row yields null rather than an
                    // exception.
                    if (_cursor.moveToFirst()) {
                        final long _tmpOtherUserId;
                        _tmpOtherUserId = _cursor.getLong(_cursorIndexOfOtherUserId);
                        final User _tmpOtherUser;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfOtherUser);
                        _tmpOtherUser = __userConverter.fromJson(_tmp);
                        final long _tmpUpdatedTime;
                        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
                        final boolean _tmpUnRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUnRead);
                        _tmpUnRead = _tmp_1 != 0;
                        final boolean _tmpIsRemote;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemote);
                        _tmpIsRemote = _tmp_2 != 0;
                        _result = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The bound id is needed on every re-query, so the statement is released only with
                // this callable and not after a fetch.
                _statement.release();
            }
        });
    }

    @Override
    public Long getLatestRemoteTime() {
        // MAX over rows with isRemote set; when no such row exists SQLite still returns one row
        // holding NULL, which becomes a null result.
        final String _sql = "SELECT MAX(updatedTime) From receive_like_relation_2 WHERE isRemote = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            // The moveToFirst check covers a cursor with no rows, which also yields null.
            if(_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Long> getUnreadCountLive() {
        // Counts rows whose unRead flag is 1; a table with no unread rows gives 0.
        final String _sql = "SELECT COUNT(*) FROM receive_like_relation_2 WHERE unRead = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Re-counts after any change to the table, such as insert, markAllRead or a delete.
        return __db.getInvalidationTracker().createLiveData(new String[]{"receive_like_relation_2"}, false, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return fetchCount();
            }

            public Long fetchCount() throws Exception{
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Long _result;
                    if(_cursor.moveToFirst()) {
                        // COUNT(*) yields one non-null row, so the value is normally a number; the
                        // null branches only cover an empty or NULL result.
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getLong(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released with the callable for the same reason as the other LiveData queries:
                // every re-count reuses it.
                _statement.release();
            }
        });
    }

    @Override
    public ReceiveLikeRelationship getByOtherUserId(long userId) {
        // Blocking form of getLiveByOtherUserId: one lookup, with the query released as soon as
        // the row is read.
        final String _sql = "SELECT * FROM receive_like_relation_2 WHERE otherUserID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserId");
            final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUser");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
            final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
            final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
            final ReceiveLikeRelationship _result;
            // Only the first row is used; null means no row has this id.
            if (_cursor.moveToFirst()) {
                final long _tmpOtherUserId;
                _tmpOtherUserId = _cursor.getLong(_cursorIndexOfOtherUserId);
                final User _tmpOtherUser;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfOtherUser);
                _tmpOtherUser = __userConverter.fromJson(_tmp);
                final long _tmpUpdatedTime;
                _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
                final boolean _tmpUnRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUnRead);
                _tmpUnRead = _tmp_1 != 0;
                final boolean _tmpIsRemote;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemote);
                _tmpIsRemote = _tmp_2 != 0;
                _result = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ReceiveLikeRelationship> getAll() {
        // No filter and no ORDER BY, so rows come back in whatever order SQLite returns them,
        // including negative ids.
        final String _sql = "SELECT * FROM receive_like_relation_2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserId");
            final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUser");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
            final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
            final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
            final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ReceiveLikeRelationship _item;
                final long _tmpOtherUserId;
                _tmpOtherUserId = _cursor.getLong(_cursorIndexOfOtherUserId);
                final User _tmpOtherUser;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfOtherUser);
                _tmpOtherUser = __userConverter.fromJson(_tmp);
                final long _tmpUpdatedTime;
                _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
                final boolean _tmpUnRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUnRead);
                _tmpUnRead = _tmp_1 != 0;
                final boolean _tmpIsRemote;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemote);
                _tmpIsRemote = _tmp_2 != 0;
                _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        // Counts all rows regardless of id or flags.
        final String _sql = "SELECT COUNT(*) FROM receive_like_relation_2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // A cursor with no rows falls back to 0 instead of null.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ReceiveLikeRelationship> getOldest(int limit) {
        // Oldest first and with no id filter, so negative ids such as -2 are included here, unlike
        // the newest-first queries; a negative limit returns every row.
        final String _sql = "SELECT * FROM receive_like_relation_2 ORDER BY updatedTime ASC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOtherUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserId");
            final int _cursorIndexOfOtherUser = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUser");
            final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
            final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
            final int _cursorIndexOfIsRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemote");
            final List<ReceiveLikeRelationship> _result = new ArrayList<ReceiveLikeRelationship>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ReceiveLikeRelationship _item;
                final long _tmpOtherUserId;
                _tmpOtherUserId = _cursor.getLong(_cursorIndexOfOtherUserId);
                final User _tmpOtherUser;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfOtherUser);
                _tmpOtherUser = __userConverter.fromJson(_tmp);
                final long _tmpUpdatedTime;
                _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
                final boolean _tmpUnRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUnRead);
                _tmpUnRead = _tmp_1 != 0;
                final boolean _tmpIsRemote;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemote);
                _tmpIsRemote = _tmp_2 != 0;
                _item = new ReceiveLikeRelationship(_tmpOtherUserId,_tmpOtherUser,_tmpUpdatedTime,_tmpUnRead,_tmpIsRemote);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Integer> getValidCountLive() {
        // Counts the same rows getPagedValid lists, ids of 0 or more, as LiveData that updates
        // with the table.
        final String _sql = "SELECT COUNT(*) FROM receive_like_relation_2 WHERE otherUserID >= 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"receive_like_relation_2"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return fetchCount();
            }

            public Integer fetchCount() throws Exception{
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if(_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            // Read as int, so this count is an Integer while getUnreadCountLive
                            // yields a Long.
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Kept until the callable is collected because each re-count after a table change
                // runs this same statement.
                _statement.release();
            }
        });
    }

    @Override
    public int getValidCount() {
        // One-shot form of getValidCountLive with the same filter; a cursor with no rows returns
        // 0.
        final String _sql = "SELECT COUNT(*) FROM receive_like_relation_2 WHERE otherUserID >= 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
