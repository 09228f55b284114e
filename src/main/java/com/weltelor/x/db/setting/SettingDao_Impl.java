/*
 * Stores a single Setting per id in the `setting` table and reads it back. Its privacy and search
 * fields become strings through the two converters on the way in, and are rebuilt from those
 * strings on the way out. Each write method opens a transaction, hands the Setting to its adapter
 * and marks the transaction successful only if the adapter returns. findByUserId runs a pooled
 * query with one bound argument and builds a Setting from the first row. The query returns null
 * when no row matches.
 */
package com.weltelor.x.db.setting;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import com.weltelor.x.data.converter.PrivacyConverter;
import com.weltelor.x.data.converter.SearchConverter;

public final class SettingDao_Impl implements SettingDao {
    /**
     * Both converters are shared by the insert and update binds and by findByUserId:
     * privacyConverter handles column 2 and searchConverter column 3 in both directions.
     */
    private final PrivacyConverter privacyConverter = new PrivacyConverter();
    private final SearchConverter searchConverter = new SearchConverter();
    /**
     * The same database is given to every adapter, which compiles its statement against it, and it
     * supplies the transactions that wrap each write.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Setting> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Setting> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<Setting> updateAdapter;

    public SettingDao_Impl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE makes insert an upsert on any conflicting unique key. SQLite deletes
        // the clashing row and writes the new one, so saving a Setting whose id is already stored
        // overwrites that row.
        this.insertionAdapter = new EntityInsertionAdapter<Setting>(database) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `setting` (`id`,`privacy`,`search`) VALUES (?,?,?)";
            }

            // Binding indexes must follow the placeholder order in createQuery: id at 1, privacy
            // at 2, search at 3. A null string from a converter is bound as SQL NULL, not passed
            // to bindString.
            public void bind(SupportSQLiteStatement statement, Setting value) {
                statement.bindLong(1, value.getId());
                String _tmp = SettingDao_Impl.this.privacyConverter.toJson(value.getPrivacy());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }

                String _tmp_1 = SettingDao_Impl.this.searchConverter.toJson(value.getSearch());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
            }
        };
        // Deletion matches on id alone, so the privacy and search values of the Setting passed in
        // play no part.
        deletionAdapter = new EntityDeletionOrUpdateAdapter<Setting>(database) {
            public String createQuery() {
                return "DELETE FROM `setting` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, Setting value) {
                statement.bindLong(1, value.getId());
            }
        };
        // Every column is rewritten, but the WHERE id is bound from the same getter as the new id,
        // so the row keeps its key. OR ABORT makes a constraint violation throw out of handle,
        // which skips setTransactionSuccessful.
        updateAdapter = new EntityDeletionOrUpdateAdapter<Setting>(database) {
            public String createQuery() {
                return "UPDATE OR ABORT `setting` SET `id` = ?,`privacy` = ?,`search` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, Setting value) {
                statement.bindLong(1, value.getId());
                String _tmp = SettingDao_Impl.this.privacyConverter.toJson(value.getPrivacy());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }

                String _tmp_1 = SettingDao_Impl.this.searchConverter.toJson(value.getSearch());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                statement.bindLong(4, value.getId());
            }
        };
    }

    @Override
    public void insert(Setting setting) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(setting);
            // setTransactionSuccessful() is reached only when the adapter call returns without
            // throwing. endTransaction() in the finally runs either way.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void delete(Setting setting) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle reports how many rows it removed, but delete discards that count, so a
            // missing id passes silently.
            this.deletionAdapter.handle(setting);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public void update(Setting setting) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(setting);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public Setting findByUserId(long id) {
        // The query comes from a shared pool with one argument slot and must be released exactly
        // once, which the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM setting WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        // Passing false and null uses the cursor as returned, with no copy and no cancellation
        // signal.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each column index is looked up before any row is read, so a result missing a column
            // throws here even when the table is empty.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
            int _cursorIndexOfSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "search");
            Setting _result;
            // Only the first row is read, and an empty result gives null rather than a default
            // Setting.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Privacy _tmpPrivacy;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfPrivacy);
                // A NULL privacy column reaches fromJson as whatever getString returns for it, so
                // null handling is left to the converter.
                _tmpPrivacy = privacyConverter.fromJson(_tmp);
                final Search _tmpSearch;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfSearch);
                _tmpSearch = searchConverter.fromJson(_tmp_1);
                _result = new Setting(_tmpId, _tmpPrivacy, _tmpSearch);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return and
            // the throw paths.
            _cursor.close();
            _statement.release();
        }
    }
}
