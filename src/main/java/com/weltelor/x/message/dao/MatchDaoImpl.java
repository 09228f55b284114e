/*
 * Stores and reads rows of the SQLite table "matchs" through Room, turning each row into a Match
 * object and back. Writes (insert-or-replace, mark all read, delete by other user) each run inside
 * a transaction on the shared RoomDatabase, and the two fixed write statements are reused through
 * acquire and release. Reads come in three forms: blocking one-shot queries, LiveData that re-runs
 * its query whenever the invalidation tracker reports a change to "matchs", and a paged
 * DataSource.Factory ordered by since, newest first. Dates are stored as nullable longs through
 * DateConverter and booleans as 0/1 integers. All four row readers repeat the same
 * column-to-constructor mapping, so a column change must be made in the insert SQL, in bind and in
 * each reader.
 */
package com.weltelor.x.message.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.message.data.Match;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MatchDaoImpl implements MatchDao {
  // Database that every statement, transaction and query in this class runs against; the
  // invalidation trackers behind the LiveData and paging reads also hang off it.
  private final RoomDatabase __db;

  // Used only by insertMatch; it owns the INSERT statement and the binding of a Match onto its
  // twelve placeholders.
  private final EntityInsertionAdapter<com.weltelor.x.message.data.Match> __insertionAdapterOfMatch;

  // Reused statement for markAllRead; it takes no parameters, so nothing is bound before executing
  // it.
  private final SharedSQLiteStatement __preparedStmtOfMarkReadStatement;

  // Reused statement for deleteMatch; its single placeholder is rebound on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOtherUserStatement;

  public MatchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means a new row that collides with an existing row's key or unique constraint
    // replaces that row instead of failing the insert.
    this.__insertionAdapterOfMatch = new EntityInsertionAdapter<com.weltelor.x.message.data.Match>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `matchs` (`id`,`userID`,`otherUserID`,`source`,`status`,`canChat`,`since`,`createdTime`,`datingStatus`,`unRead`,`matchingType`,`expiredTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.weltelor.x.message.data.Match value) {
        // Placeholder indexes 1 to 12 must follow the column order listed in createQuery exactly,
        // or values land in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserID());
        stmt.bindLong(3, value.getOtherUserID());
        stmt.bindLong(4, value.getSource());
        stmt.bindLong(5, value.getStatus());
        final int _tmp;
        // The boolean is stored as 1 or 0; the readers below treat any non-zero value as true.
        _tmp = value.getCanChat() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getSince());
        // When the converter yields null, SQL NULL is bound instead of a number, which is what
        // lets the readers hand back a null Date.
        final Long _tmp_1 = DateConverter.toTimestamp(value.getCreatedTime());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, value.getDatingStatus());
        final int _tmp_2;
        // Writing exactly 1 for true matters, because markAllRead and observeUnreadCount match on
        // unRead = 1 and would miss any other non-zero value.
        _tmp_2 = value.getUnRead() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        stmt.bindLong(11, value.getMatchingType());
        // The same null-to-NULL handling as createdTime, for the twelfth column.
        final Long _tmp_3 = DateConverter.toTimestamp(value.getExpiredTime());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
      }
    };
    // Clears the unread flag on every unread row at once; rows already at 0 are untouched by the
    // WHERE clause.
    this.__preparedStmtOfMarkReadStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE matchs set unRead = 0 WHERE unRead = 1";
        return _query;
      }
    };
    // Removes every row for one other user, not just one, if several rows share that otherUserID.
    this.__preparedStmtOfDeleteByOtherUserStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM matchs WHERE otherUserID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertMatch(final com.weltelor.x.message.data.Match match) {
    // Room's guard against running this blocking write while a suspending transaction is in
    // progress on the same database.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction, so it commits as one unit and change observers are
    // notified when the transaction ends.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMatch.insert(match);
      // Without this mark, endTransaction in the finally block rolls the insert back, including
      // when insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllRead() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and handed back in the finally block, so
    // it is returned even if the update fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkReadStatement.acquire();
    __db.beginTransaction();
    try {
      // The number of changed rows is returned by the call but discarded here; zero unread rows is
      // not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is never handed to another
      // caller while this transaction is still open.
      __preparedStmtOfMarkReadStatement.release(_stmt);
    }
  }

  @Override
  public void deleteMatch(final long otherUserID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOtherUserStatement.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction begins; the statement has a single placeholder at
    // index 1.
    _stmt.bindLong(_argIndex, otherUserID);
    __db.beginTransaction();
    try {
      // Deletes all rows with the given otherUserID; when none match, nothing changes and the
      // transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByOtherUserStatement.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<java.lang.Integer, com.weltelor.x.message.data.Match> getMatchesFactory(
      ) {
    // Rows come out with the largest since first, and every page keeps this order.
    final String _sql = "SELECT * FROM matchs ORDER BY since DESC";
    // The query statement is acquired once, when the factory is built, and is shared by every data
    // source the factory creates afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<java.lang.Integer, com.weltelor.x.message.data.Match>() {
      @Override
      public DataSource create() {
        // A fresh data source is made on each request; the paging library asks for a new one once
        // the previous one has been invalidated.
        return createDataSource();
      }

      public LimitOffsetDataSource<com.weltelor.x.message.data.Match> createDataSource() {
        // The data source adds LIMIT and OFFSET to the query for each page and invalidates itself
        // when table "matchs" changes; the false flag means page queries are not wrapped in a
        // transaction.
        return new LimitOffsetDataSource<com.weltelor.x.message.data.Match>(__db, _statement, false, "matchs") {
          @Override
          protected List<com.weltelor.x.message.data.Match> convertRows(android.database.Cursor cursor) {
            // Column positions are looked up by name for each page of rows, and a missing column
            // throws instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(cursor, "userID");
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(cursor, "otherUserID");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfCanChat = CursorUtil.getColumnIndexOrThrow(cursor, "canChat");
            final int _cursorIndexOfSince = CursorUtil.getColumnIndexOrThrow(cursor, "since");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
            final int _cursorIndexOfDatingStatus = CursorUtil.getColumnIndexOrThrow(cursor, "datingStatus");
            final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(cursor, "unRead");
            final int _cursorIndexOfMatchingType = CursorUtil.getColumnIndexOrThrow(cursor, "matchingType");
            final int _cursorIndexOfExpiredTime = CursorUtil.getColumnIndexOrThrow(cursor, "expiredTime");
            // The list is sized to the rows in this cursor, which is one page rather than the
            // whole table.
            final List<com.weltelor.x.message.data.Match> _result = new ArrayList<com.weltelor.x.message.data.Match>(cursor.getCount());
            while(cursor.moveToNext()) {
              final com.weltelor.x.message.data.Match _item;
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final long _tmpUserID;
              _tmpUserID = cursor.getLong(_cursorIndexOfUserID);
              final long _tmpOtherUserID;
              _tmpOtherUserID = cursor.getLong(_cursorIndexOfOtherUserID);
              final int _tmpSource;
              _tmpSource = cursor.getInt(_cursorIndexOfSource);
              final int _tmpStatus;
              _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
              final boolean _tmpCanChat;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfCanChat);
              // Any non-zero stored value reads as true, so 1 and 2 both give true and only 0
              // gives false.
              _tmpCanChat = _tmp != 0;
              final long _tmpSince;
              _tmpSince = cursor.getLong(_cursorIndexOfSince);
              final Date _tmpCreatedTime;
              final Long _tmp_1;
              // NULL is checked before getLong so that a missing date becomes a null Long for the
              // converter instead of being read as a number.
              if (cursor.isNull(_cursorIndexOfCreatedTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfCreatedTime);
              }
              _tmpCreatedTime = DateConverter.toDate(_tmp_1);
              final int _tmpDatingStatus;
              _tmpDatingStatus = cursor.getInt(_cursorIndexOfDatingStatus);
              final boolean _tmpUnRead;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfUnRead);
              _tmpUnRead = _tmp_2 != 0;
              final int _tmpMatchingType;
              _tmpMatchingType = cursor.getInt(_cursorIndexOfMatchingType);
              final Date _tmpExpiredTime;
              final Long _tmp_3;
              if (cursor.isNull(_cursorIndexOfExpiredTime)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = cursor.getLong(_cursorIndexOfExpiredTime);
              }
              _tmpExpiredTime = DateConverter.toDate(_tmp_3);
              // The arguments follow the Match constructor's parameter order, which here matches
              // the table's column order; swapping two long or int fields would compile and
              // silently mix values.
              _item = new com.weltelor.x.message.data.Match(_tmpId,_tmpUserID,_tmpOtherUserID,_tmpSource,_tmpStatus,_tmpCanChat,_tmpSince,_tmpCreatedTime,_tmpDatingStatus,_tmpUnRead,_tmpMatchingType,_tmpExpiredTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<com.weltelor.x.message.data.Match> observeMatch(final long otherUserID) {
    final String _sql = "SELECT * FROM matchs WHERE otherUserID = ?";
    // The other user's id is bound once here, and that same bound statement is reused every time
    // the LiveData re-runs its query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, otherUserID);
    // The returned LiveData runs call whenever it is active and again after each reported change
    // to "matchs"; the false flag means the query does not run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"matchs"}, false, new Callable<com.weltelor.x.message.data.Match>() {
      @Override
      public com.weltelor.x.message.data.Match call() throws Exception {
        // Each run opens a new cursor on the shared statement; no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCanChat = CursorUtil.getColumnIndexOrThrow(_cursor, "canChat");
          final int _cursorIndexOfSince = CursorUtil.getColumnIndexOrThrow(_cursor, "since");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfDatingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "datingStatus");
          final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
          final int _cursorIndexOfMatchingType = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingType");
          final int _cursorIndexOfExpiredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredTime");
          final com.weltelor.x.message.data.Match _result;
          // Only the first row is read: if several rows share this otherUserID the rest are
          // ignored, and with no row the LiveData emits null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            final long _tmpOtherUserID;
            _tmpOtherUserID = _cursor.getLong(_cursorIndexOfOtherUserID);
            final int _tmpSource;
            _tmpSource = _cursor.getInt(_cursorIndexOfSource);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final boolean _tmpCanChat;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCanChat);
            _tmpCanChat = _tmp != 0;
            final long _tmpSince;
            _tmpSince = _cursor.getLong(_cursorIndexOfSince);
            final Date _tmpCreatedTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedTime);
            }
            _tmpCreatedTime = DateConverter.toDate(_tmp_1);
            final int _tmpDatingStatus;
            _tmpDatingStatus = _cursor.getInt(_cursorIndexOfDatingStatus);
            final boolean _tmpUnRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnRead);
            _tmpUnRead = _tmp_2 != 0;
            final int _tmpMatchingType;
            _tmpMatchingType = _cursor.getInt(_cursorIndexOfMatchingType);
            final Date _tmpExpiredTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfExpiredTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfExpiredTime);
            }
            _tmpExpiredTime = DateConverter.toDate(_tmp_3);
            _result = new com.weltelor.x.message.data.Match(_tmpId,_tmpUserID,_tmpOtherUserID,_tmpSource,_tmpStatus,_tmpCanChat,_tmpSince,_tmpCreatedTime,_tmpDatingStatus,_tmpUnRead,_tmpMatchingType,_tmpExpiredTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement has to stay alive for later runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is finalized by the garbage collector,
        // because the LiveData may re-run the query at any time while it is still reachable.
        _statement.release();
      }
    });
  }

  @Override
  public Long getLatestSince() {
    // MAX over an empty table still yields one row whose value is NULL, so an empty table gives
    // null rather than 0.
    final String _sql = "SELECT MAX(since) From matchs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        // Example: with no rows the single column is NULL and the method returns null; with rows
        // whose since values are 5 and 9 it returns 9.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        // Reached only if the cursor has no row at all, which this aggregate query does not
        // produce on an empty table.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement for reuse, so it must come after the cursor that reads
      // from it has been closed.
      _statement.release();
    }
  }

  @Override
  public LiveData<Long> observeUnreadCount() {
    // COUNT always yields exactly one row, so an empty table or one with no unread rows reports 0,
    // not null.
    final String _sql = "SELECT COUNT(*) FROM matchs WHERE unRead = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs the count after every change to "matchs", so insertMatch, markAllRead and
    // deleteMatch all push a new value to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"matchs"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // The isNull branch mirrors getLatestSince; for a COUNT result the value read in
            // practice comes from the else branch.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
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
        // As in observeMatch, the shared statement lives until the callable is garbage-collected,
        // since the count can be recomputed at any time.
        _statement.release();
      }
    });
  }

  @Override
  public com.weltelor.x.message.data.Match getMatch(final long otherUserID) {
    // The same query as observeMatch, but run once and blocking on the calling thread, with the
    // statement released afterwards.
    final String _sql = "SELECT * FROM matchs WHERE otherUserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, otherUserID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCanChat = CursorUtil.getColumnIndexOrThrow(_cursor, "canChat");
      final int _cursorIndexOfSince = CursorUtil.getColumnIndexOrThrow(_cursor, "since");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfDatingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "datingStatus");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfMatchingType = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingType");
      final int _cursorIndexOfExpiredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredTime");
      final com.weltelor.x.message.data.Match _result;
      // Only the first matching row is turned into a Match; when no row matches, the method
      // returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpUserID;
        _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
        final long _tmpOtherUserID;
        _tmpOtherUserID = _cursor.getLong(_cursorIndexOfOtherUserID);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final boolean _tmpCanChat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanChat);
        _tmpCanChat = _tmp != 0;
        final long _tmpSince;
        _tmpSince = _cursor.getLong(_cursorIndexOfSince);
        final Date _tmpCreatedTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedTime);
        }
        _tmpCreatedTime = DateConverter.toDate(_tmp_1);
        final int _tmpDatingStatus;
        _tmpDatingStatus = _cursor.getInt(_cursorIndexOfDatingStatus);
        final boolean _tmpUnRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUnRead);
        _tmpUnRead = _tmp_2 != 0;
        final int _tmpMatchingType;
        _tmpMatchingType = _cursor.getInt(_cursorIndexOfMatchingType);
        final Date _tmpExpiredTime;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfExpiredTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfExpiredTime);
        }
        _tmpExpiredTime = DateConverter.toDate(_tmp_3);
        _result = new com.weltelor.x.message.data.Match(_tmpId,_tmpUserID,_tmpOtherUserID,_tmpSource,_tmpStatus,_tmpCanChat,_tmpSince,_tmpCreatedTime,_tmpDatingStatus,_tmpUnRead,_tmpMatchingType,_tmpExpiredTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // After release the statement may be handed to another query, so nothing here touches it
      // again.
      _statement.release();
    }
  }

  @Override
  public List<com.weltelor.x.message.data.Match> getAllMatches() {
    // No ORDER BY is given, so the order of the returned matches is whatever SQLite yields and
    // must not be relied on.
    final String _sql = "SELECT * FROM matchs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCanChat = CursorUtil.getColumnIndexOrThrow(_cursor, "canChat");
      final int _cursorIndexOfSince = CursorUtil.getColumnIndexOrThrow(_cursor, "since");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfDatingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "datingStatus");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfMatchingType = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingType");
      final int _cursorIndexOfExpiredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredTime");
      // Sized to the full row count, since unlike the paged reader this method loads the whole
      // table into memory in one call.
      final List<com.weltelor.x.message.data.Match> _result = new ArrayList<com.weltelor.x.message.data.Match>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.weltelor.x.message.data.Match _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpUserID;
        _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
        final long _tmpOtherUserID;
        _tmpOtherUserID = _cursor.getLong(_cursorIndexOfOtherUserID);
        final int _tmpSource;
        _tmpSource = _cursor.getInt(_cursorIndexOfSource);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final boolean _tmpCanChat;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanChat);
        _tmpCanChat = _tmp != 0;
        final long _tmpSince;
        _tmpSince = _cursor.getLong(_cursorIndexOfSince);
        final Date _tmpCreatedTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedTime);
        }
        _tmpCreatedTime = DateConverter.toDate(_tmp_1);
        final int _tmpDatingStatus;
        _tmpDatingStatus = _cursor.getInt(_cursorIndexOfDatingStatus);
        final boolean _tmpUnRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUnRead);
        _tmpUnRead = _tmp_2 != 0;
        final int _tmpMatchingType;
        _tmpMatchingType = _cursor.getInt(_cursorIndexOfMatchingType);
        final Date _tmpExpiredTime;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfExpiredTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfExpiredTime);
        }
        _tmpExpiredTime = DateConverter.toDate(_tmp_3);
        _item = new com.weltelor.x.message.data.Match(_tmpId,_tmpUserID,_tmpOtherUserID,_tmpSource,_tmpStatus,_tmpCanChat,_tmpSince,_tmpCreatedTime,_tmpDatingStatus,_tmpUnRead,_tmpMatchingType,_tmpExpiredTime);
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
