/*
 * Implements NotificationDao on a Room database. Writes go through one insertion adapter and six
 * shared prepared statements, all built once in the constructor; reads use RoomSQLiteQuery objects
 * taken from Room's pool. Every write method runs its statement inside its own transaction and
 * hands the statement back in a finally block, so the next call can reuse it. Column values are
 * converted in both directions: DateConverter for createdTime, JSON converters for groupNotify and
 * note, and 0/1 integers for the four boolean flags. The three LiveData queries observe the
 * notification table, so their Callable runs again whenever a write invalidates that table.
 */
package com.weltelor.x.notification.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.data.converter.GroupNotifyConverter;
import com.weltelor.x.data.converter.NoteConverter;
import com.weltelor.x.notification.data.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class NotificationDaoImpl implements NotificationDao {
  /**
   * Database that owns the connection, the transactions and the invalidation tracker used by every
   * method here.
   */
  private final RoomDatabase __db;

  /**
   * Binds one Notification into the ten placeholders of an INSERT OR REPLACE, so a row whose id
   * already exists is replaced whole rather than rejected.
   */
  private final EntityInsertionAdapter<Notification> __insertionAdapterofNotification;

  /**
   * One converter instance per DAO is used both by the insert binding and by the query mapping, so
   * groupNotify and note round-trip through the same toJson/fromJson pair.
   */
  private final GroupNotifyConverter groupConverter = new GroupNotifyConverter();

  private final NoteConverter noteConverter = new NoteConverter();

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire(); every
   * caller must release it so the next acquire can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDisableById;

  private final SharedSQLiteStatement __preparedStmtOfMarkReadById;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllImpressed;

  private final SharedSQLiteStatement __preparedStmtOfMarkRepliedByUserId;

  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterofNotification = new EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match bind indexes 1 to 10 in bind() below; adding a column
        // means changing both.
        return "INSERT OR REPLACE INTO `notification` (`id`,`notifyType`,`createdTime`,`groupNotify`,`note`,`unRead`,`disable`,`impression`,`userId`,`replied`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNotifyType());
        // createdTime is stored as a nullable epoch Long; when the converter yields null, column 3
        // is bound as SQL NULL instead of a number.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getCreatedTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // groupNotify and note are stored as JSON text, and a null result from either converter is
        // written as NULL.
        final String _tmp_1;
        _tmp_1 = NotificationDaoImpl.this.groupConverter.toJson(value.getGroupNotify());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = NotificationDaoImpl.this.noteConverter.toJson(value.getNote());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        // Booleans are stored as integers, true as 1 and false as 0, which is what the update
        // statements compare against (for example unRead = 1).
        final int _tmp_3;
        _tmp_3 = value.getUnRead() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getDisable() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getImpression() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        stmt.bindLong(9, value.getUserId());
        final int _tmp_6;
        _tmp_6 = value.getReplied() ? 1 : 0;
        stmt.bindLong(10, _tmp_6);
      }
    };
    // Clears the unread flag on every row, disabled rows included; the WHERE clause only skips
    // rows that are already 0.
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification set unRead = 0 WHERE unRead = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification WHERE id = ?";
        return _query;
      }
    };
    // Soft delete: the row stays in the table, but disable = 1 hides it from
    // getActiveNotifications and from both counts.
    this.__preparedStmtOfDisableById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification set disable = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkReadById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification set unRead = 0 WHERE id = ?";
        return _query;
      }
    };
    // Sets impression on all rows, so getUnseenCount drops to 0 until new unseen rows are
    // inserted.
    this.__preparedStmtOfMarkAllImpressed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification set impression = 1 WHERE impression = 0";
        return _query;
      }
    };
    // Matches on userId, not id, so one call can flag several notifications from the same user.
    this.__preparedStmtOfMarkRepliedByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification set replied = 1 WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<Notification> notifications) {
    // Throws if the caller is inside a suspending (coroutine) transaction, because these methods
    // use the blocking transaction API.
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole list means that either every notification is written or, on an
    // exception, none are.
    __db.beginTransaction();
    try {
      // If any row throws, __db.setTransactionSuccessful() is skipped, and the finally still runs __db.endTransaction().
      __insertionAdapterofNotification.insert(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllRead() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released after it ends, so a
    // failing update still returns it to the shared slot.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so the method gives no signal when no row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllRead.release(_stmt);
    }
  }

  @Override
  public void deleteById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // Binds the single ? placeholder; index 1 is the first parameter in SQLite's 1-based
    // numbering.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row affects zero rows and raises no exception.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void disableById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDisableById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDisableById.release(_stmt);
    }
  }

  @Override
  public void markReadById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkReadById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkReadById.release(_stmt);
    }
  }

  @Override
  public void markAllImpressed() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllImpressed.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllImpressed.release(_stmt);
    }
  }

  @Override
  public void markRepliedByUserId(long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRepliedByUserId.acquire();
    int _argIndex = 1;
    // The user id fills the only placeholder; every notification carrying it is updated.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkRepliedByUserId.release(_stmt);
    }
  }

  @Override
  public Long getMaxId() {
    // MAX over an empty table returns one row holding NULL, so the isNull branch is what yields
    // null for an empty table.
    final String _sql = "SELECT MAX(id) From notification";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread, unlike the LiveData queries below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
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
      // The cursor is closed before the query is released back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Notification>> getActiveNotifications() {
    // Disabled rows are filtered out and the newest createdTime comes first; rows with a NULL
    // createdTime sort last, because SQLite treats NULL as smaller than any value.
    final String _sql = "SELECT * FROM notification WHERE disable = 0 ORDER BY createdTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query is acquired once per returned LiveData and reused on every rerun; it is released
    // only when the Callable is finalized, not after each run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<List<Notification>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Notification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name on each run, so the loop does not depend on the
          // column order of SELECT *; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotifyType = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyType");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfGroupNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "groupNotify");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
          final int _cursorIndexOfDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "disable");
          final int _cursorIndexOfImpression = CursorUtil.getColumnIndexOrThrow(_cursor, "impression");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfReplied = CursorUtil.getColumnIndexOrThrow(_cursor, "replied");
          // The list is sized from the row count, so a table with no active rows yields an empty
          // list, never null.
          final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notification _item;
            _item = new Notification();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpNotifyType;
            _tmpNotifyType = _cursor.getInt(_cursorIndexOfNotifyType);
            _item.setNotifyType(_tmpNotifyType);
            final Long _tmpCreatedTime;
            // createdTime is read as a nullable Long, so a NULL column reaches
            // DateConverter.toDate as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
              _tmpCreatedTime = null;
            } else {
              _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            }
            _item.setCreatedTime(DateConverter.toDate(_tmpCreatedTime));
            final String _tmpGroupNotify;
            // getString returns null for a NULL column, and that null is passed straight to the
            // JSON converter.
            _tmpGroupNotify = _cursor.getString(_cursorIndexOfGroupNotify);
            _item.setGroupNotify(NotificationDaoImpl.this.groupConverter.fromJson(_tmpGroupNotify));
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item.setNote(NotificationDaoImpl.this.noteConverter.fromJson(_tmpNote));
            final boolean _tmpUnRead;
            final int _tmp;
            // Any nonzero value reads as true, so a stored 2 would still count as unread.
            _tmp = _cursor.getInt(_cursorIndexOfUnRead);
            _tmpUnRead = _tmp != 0;
            _item.setUnRead(_tmpUnRead);
            final boolean _tmpDisable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDisable);
            _tmpDisable = _tmp_1 != 0;
            _item.setDisable(_tmpDisable);
            final boolean _tmpImpression;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfImpression);
            _tmpImpression = _tmp_2 != 0;
            _item.setImpression(_tmpImpression);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final boolean _tmpReplied;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplied);
            _tmpReplied = _tmp_3 != 0;
            _item.setReplied(_tmpReplied);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<Long> getUnreadCount() {
    // Counts rows that are unread and not disabled; COUNT(*) always yields exactly one row, so an
    // empty table emits 0 rather than null.
    final String _sql = "SELECT COUNT(*) FROM notification WHERE (unRead = 1 AND disable = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<Long>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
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
    });
  }

  @Override
  public LiveData<Long> getUnseenCount() {
    // Same shape as getUnreadCount but counts rows with impression = 0, so markAllImpressed brings
    // this count to 0 while leaving the unread count unchanged.
    final String _sql = "SELECT COUNT(*) FROM notification WHERE (impression = 0 AND disable = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<Long>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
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
    });
  }
}
