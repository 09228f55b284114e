/*
 * Implements DatingStatusDao on Room over the dating_status table, whose rows hold an otherUserID
 * and a boolean updated flag. The constructor builds one insertion adapter and two reusable
 * statements, all tied to the same RoomDatabase; each write method runs in its own transaction and
 * returns pooled statements in finally. The two reads return LiveData that Room's invalidation
 * tracker re-queries whenever dating_status changes, so insertStatus, resetUpdatedStatus and
 * deleteByOtherUserId each push fresh counts and lists to observers. The flag is written as 1 or
 * 0, and the queries test updated = 1.
 */
package com.weltelor.x.dating.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.dating.data.DatingStatusEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatingStatusDaoImpl implements DatingStatusDao {
    // Database shared by every statement here; all transactions and LiveData queries go through
    // it.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DatingStatusEntity> __insertionAdapterOfDatingStatusEntity;

    private final SharedSQLiteStatement __preparedStmtOfResetUpdatedStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByOtherUserId;

    public DatingStatusDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE makes a row that collides on a unique constraint replace the stored
        // one instead of failing the insert.
        this.__insertionAdapterOfDatingStatusEntity = new EntityInsertionAdapter<DatingStatusEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dating_status` (`otherUserID`,`updated`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DatingStatusEntity value) {
                stmt.bindLong(1, value.getOtherUserID());
                final int _tmp;
                // SQLite has no boolean type, so true becomes 1 and false 0; the other queries
                // here match updated = 1.
                _tmp = value.getUpdated() ? 1 : 0;
                stmt.bindLong(2, _tmp);
            }
        };
        // Clears every set flag in one statement; afterwards countUpdatedStatus observers see 0
        // and getUpdatedStatuses observers an empty list.
        this.__preparedStmtOfResetUpdatedStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE dating_status set updated = 0 WHERE updated = 1";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByOtherUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dating_status WHERE otherUserID = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertStatus(DatingStatusEntity status) {
        // Room check that throws when a suspending transaction is active and this thread is not
        // part of it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDatingStatusEntity.insert(status);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void resetUpdatedStatus() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so it returns to the pool even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetUpdatedStatus.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfResetUpdatedStatus.release(_stmt);
        }
    }

    @Override
    public void deleteByOtherUserId(long otherUserId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOtherUserId.acquire();
        int _argIndex = 1;
        // Binds the single placeholder; an otherUserID with no row simply deletes nothing.
        _stmt.bindLong(_argIndex, otherUserId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByOtherUserId.release(_stmt);
        }
    }

    @Override
    public LiveData<Long> countUpdatedStatus() {
        final String _sql = "SELECT COUNT(*) FROM dating_status WHERE updated = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watching dating_status means any write to that table, including the three methods above,
        // reruns call() while the LiveData is observed; false says the query is not run inside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"dating_status"}, false, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Long _result;
                    if (_cursor.moveToFirst()) {
                        // COUNT(*) without GROUP BY yields exactly one non-null row, so the result
                        // is a number, 0 when no flag is set.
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

            // The query object must outlive every rerun of call(), so it goes back to Room's pool
            // only when this callable is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<DatingStatusEntity>> getUpdatedStatuses() {
        final String _sql = "SELECT * FROM dating_status WHERE updated = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"dating_status"}, false, new Callable<List<DatingStatusEntity>>() {
            @Override
            public List<DatingStatusEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    // Sized from the row count; with no flagged rows the result is an empty list,
                    // never null.
                    final List<DatingStatusEntity> _result = new ArrayList<DatingStatusEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DatingStatusEntity _item;
                        final long _tmpOtherUserID;
                        _tmpOtherUserID = _cursor.getLong(_cursorIndexOfOtherUserID);
                        final boolean _tmpUpdated;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfUpdated);
                        // Any nonzero stored value counts as true, not only 1.
                        _tmpUpdated = _tmp != 0;
                        _item = new DatingStatusEntity(_tmpOtherUserID,_tmpUpdated);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
