/*
 * Implements TeamAccountDao on Room for the team_accounts table of id, name, age, gender and image
 * columns. Writes go through one insertion adapter that turns the Image into a string with
 * ImageConverter.toJson, and reads turn that string back into an Image with the same converter's
 * fromJson. insertTeamAccounts stores a whole list in one transaction, getAllTeamAccounts queries
 * synchronously on the calling thread, and getTeamAccountById returns LiveData that reruns
 * whenever team_accounts changes.
 */
package com.weltelor.x.dating.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.Image;
import com.weltelor.x.data.converter.ImageConverter;
import com.weltelor.x.dating.data.TeamAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TeamAccountDaoImpl implements TeamAccountDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TeamAccount> __insertionAdapterOfTeamAccount;

    // One converter per DAO instance, used both when binding inserts and when reading rows.
    private final ImageConverter imageConverter = new ImageConverter();

    public TeamAccountDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTeamAccount = new EntityInsertionAdapter<TeamAccount>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means an account that collides on a unique constraint
                // overwrites the stored row instead of failing the batch.
                return "INSERT OR REPLACE INTO `team_accounts` (`id`,`name`,`age`,`gender`,`image`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TeamAccount value) {
                stmt.bindLong(1, value.getId());
                // bindString does not accept null, so nullable text columns take bindNull; the
                // same pattern repeats for gender and image.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // Age is a primitive int, so it is always bound as a number and never NULL.
                stmt.bindLong(3, value.getAge());
                if (value.getGender() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getGender());
                }
                final String _tmp;
                // The image is stored in the converter's string form; when toJson yields null the
                // column is written as NULL.
                _tmp = imageConverter.toJson(value.getImage());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
            }
        };
    }

    @Override
    public void insertTeamAccounts(List<TeamAccount> accounts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction: if any row fails, endTransaction runs
            // without setTransactionSuccessful and none of the rows stay; an empty list commits
            // nothing.
            __insertionAdapterOfTeamAccount.insert(accounts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<TeamAccount> getAllTeamAccounts() {
        final String _sql = "SELECT * FROM team_accounts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Unlike getTeamAccountById this runs at once on the calling thread and blocks until the
        // cursor is read.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            // An empty table gives an empty list, not null.
            final List<TeamAccount> _result = new ArrayList<TeamAccount>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TeamAccount _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpAge;
                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final String _tmpImage_1;
                _tmpImage_1 = _cursor.getString(_cursorIndexOfImage);
                final Image _tmpImage_2;
                // A NULL image column reaches fromJson as a null string; what comes back is up to
                // the converter.
                _tmpImage_2 = imageConverter.fromJson(_tmpImage_1);
                _item = new TeamAccount(_tmpId,_tmpName,_tmpAge,_tmpGender,_tmpImage_2);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // A synchronous query releases its statement as soon as the cursor is closed, since
            // nothing reruns it.
            _statement.release();
        }
    }

    @Override
    public LiveData<TeamAccount> getTeamAccountById(long id) {
        final String _sql = "SELECT * FROM team_accounts WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound once here and reused by every rerun of call().
        _statement.bindLong(_argIndex, id);
        // The LiveData reruns the query on any write to team_accounts, including
        // insertTeamAccounts, while it has active observers.
        return __db.getInvalidationTracker().createLiveData(new String[]{"team_accounts"}, false, new Callable<TeamAccount>() {
            @Override
            public TeamAccount call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final TeamAccount _result;
                    // Only the first matching row is read; when the id has no row the LiveData
                    // emits null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final int _tmpAge;
                        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                        final String _tmpGender;
                        _tmpGender = _cursor.getString(_cursorIndexOfGender);
                        final String _tmpImage_1;
                        _tmpImage_1 = _cursor.getString(_cursorIndexOfImage);
                        final Image _tmpImage_2;
                        _tmpImage_2 = imageConverter.fromJson(_tmpImage_1);
                        _result = new TeamAccount(_tmpId,_tmpName,_tmpAge,_tmpGender,_tmpImage_2);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Released on finalization because the bound statement must stay valid for every rerun
            // of call().
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
