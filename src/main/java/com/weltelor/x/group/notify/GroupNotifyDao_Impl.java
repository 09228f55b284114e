package com.weltelor.x.group.notify;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.Image;
import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.data.converter.ImageConverter;
import com.weltelor.x.data.converter.NotifyUserInfoConverter;
import com.weltelor.x.data.converter.ToUserInfoConverter;
import com.weltelor.x.group.data.GroupNotify;
import com.weltelor.x.group.data.NotifyUserInfo;
import com.weltelor.x.group.data.ToUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the group_notify table. Every write and read keeps the same twelve columns, and
 * JSON-typed fields go through the converter instances below.
 */
public final class GroupNotifyDao_Impl implements GroupNotifyDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<GroupNotify> __insertionAdapterOfGroupNotify;

    private final ImageConverter __imageConverter = new ImageConverter();

    private final NotifyUserInfoConverter __notifyUserInfoConverter = new NotifyUserInfoConverter();

    private final ToUserInfoConverter __toUserInfoConverter = new ToUserInfoConverter();

    private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

    public GroupNotifyDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGroupNotify = new EntityInsertionAdapter<GroupNotify>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites the whole row for an existing id, so re-inserting a
                // notification also resets its unRead to the incoming value. The placeholder order
                // must match the bind indices 1..12.
                return "INSERT OR REPLACE INTO `group_notify` (`id`,`postId`,`headImage`,`userId`,`notifyUserInfo`,`toId`,`toUserInfo`,`notifyType`,`content`,`createdTime`,`unRead`,`commentId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupNotify value) {
                // id is a primitive and always bound. Every other column binds NULL when its
                // getter returns null.
                stmt.bindLong(1, value.getId());
                if (value.getPostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getPostId());
                }
                final String _tmp = __imageConverter.toJson(value.getHeadImage());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getUserId());
                }
                final String _tmp_1 = __notifyUserInfoConverter.toJson(value.getNotifyUserInfo());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                if (value.getToId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getToId());
                }
                final String _tmp_2 = __toUserInfoConverter.toJson(value.getToUserInfo());
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_2);
                }
                if (value.getNotifyType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getNotifyType());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getContent());
                }
                final Long _tmp_3 = DateConverter.toTimestamp(value.getCreatedTime());
                if (_tmp_3 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp_3);
                }
                // unRead is stored as 1, 0 or NULL. markAllRead and observeUnReadCount match only
                // unRead = 1, so a NULL row is never counted as unread.
                final Integer _tmp_4;
                if (value.getUnRead() == null) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = value.getUnRead() ? 1 : 0;
                }
                if (_tmp_4 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, _tmp_4);
                }
                if (value.getCommentId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getCommentId());
                }
            }
        };
        this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only rows holding 1 change, and NULL rows keep NULL.
                final String _query = "UPDATE group_notify set unRead = 0 WHERE unRead = 1";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<GroupNotify> data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The Iterable cast selects the batch overload, so the whole list goes in one call. An
            // empty list writes no rows.
            __insertionAdapterOfGroupNotify.insert((Iterable<? extends GroupNotify>)data);
            __db.setTransactionSuccessful();
        } finally {
            // This sits in finally so it runs even when the insert throws. setTransactionSuccessful() is reached only on
            // success.
            __db.endTransaction();
        }
    }

    @Override
    public void markAllAsRead() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is released after executeUpdateDelete() and also on failure, so the next
            // markAllRead can reuse it.
            __preparedStmtOfMarkAllRead.release(_stmt);
        }
    }

    @Override
    public Long getMaxId() {
        // MAX over an empty table yields one row holding NULL, so this returns null rather than 0.
        // Callers must handle null.
        final String _sql = "SELECT MAX(id) From group_notify";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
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
    public LiveData<List<GroupNotify>> getAll() {
        // Newest first. SQLite sorts NULL below any value, so rows without createdTime come last.
        final String _sql = "SELECT * FROM group_notify ORDER BY createdTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Callable reruns whenever group_notify is invalidated, so inserts and markAllRead
        // both refresh observers.
        return __db.getInvalidationTracker().createLiveData(new String[]{"group_notify"}, false, new Callable<List<GroupNotify>>() {
            @Override
            protected void finalize() {
                // The query object is reused on every rerun, so it can't be released after one
                // call. It is released only when this Callable is finalized.
                _statement.release();
            }

            @Override
            public List<GroupNotify> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name because SELECT * gives no fixed column order.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
                    final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headImage");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfNotifyUserInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyUserInfo");
                    final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
                    final int _cursorIndexOfToUserInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserInfo");
                    final int _cursorIndexOfNotifyType = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyType");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
                    final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
                    final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
                    final List<GroupNotify> _result = new ArrayList<GroupNotify>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final GroupNotify _item;
                        final long _tmpId;
                        // id is read without a null check, matching the non-null binding in
                        // bind().
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final Long _tmpPostId;
                        if (_cursor.isNull(_cursorIndexOfPostId)) {
                            _tmpPostId = null;
                        } else {
                            _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
                        }
                        final Image _tmpHeadImage;
                        final String _tmp;
                        // getString yields null for a NULL column, and that null is passed on to
                        // the converter.
                        _tmp = _cursor.getString(_cursorIndexOfHeadImage);
                        _tmpHeadImage = __imageConverter.fromJson(_tmp);
                        final Long _tmpUserId;
                        if (_cursor.isNull(_cursorIndexOfUserId)) {
                            _tmpUserId = null;
                        } else {
                            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        }
                        final NotifyUserInfo _tmpNotifyUserInfo;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfNotifyUserInfo);
                        _tmpNotifyUserInfo = __notifyUserInfoConverter.fromJson(_tmp_1);
                        final Long _tmpToId;
                        if (_cursor.isNull(_cursorIndexOfToId)) {
                            _tmpToId = null;
                        } else {
                            _tmpToId = _cursor.getLong(_cursorIndexOfToId);
                        }
                        final ToUserInfo _tmpToUserInfo;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfToUserInfo);
                        _tmpToUserInfo = __toUserInfoConverter.fromJson(_tmp_2);
                        final Integer _tmpNotifyType;
                        if (_cursor.isNull(_cursorIndexOfNotifyType)) {
                            _tmpNotifyType = null;
                        } else {
                            _tmpNotifyType = _cursor.getInt(_cursorIndexOfNotifyType);
                        }
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final Date _tmpCreatedTime;
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedTime);
                        }
                        _tmpCreatedTime = DateConverter.toDate(_tmp_3);
                        final Boolean _tmpUnRead;
                        final Integer _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfUnRead)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getInt(_cursorIndexOfUnRead);
                        }
                        // Any nonzero value reads as true, and NULL stays null.
                        _tmpUnRead = _tmp_4 == null ? null : _tmp_4 != 0;
                        final Long _tmpCommentId;
                        if (_cursor.isNull(_cursorIndexOfCommentId)) {
                            _tmpCommentId = null;
                        } else {
                            _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
                        }
                        _item = new GroupNotify(_tmpId,_tmpPostId,_tmpHeadImage,_tmpUserId,_tmpNotifyUserInfo,_tmpToId,_tmpToUserInfo,_tmpNotifyType,_tmpContent,_tmpCreatedTime,_tmpUnRead,_tmpCommentId);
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
    public LiveData<Long> countUnread() {
        // COUNT(*) always returns exactly one non-null row, so an empty table gives 0, not null.
        final String _sql = "SELECT COUNT(*) FROM group_notify WHERE (unRead = 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"group_notify"}, false, new Callable<Long>() {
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
        });
    }
}
