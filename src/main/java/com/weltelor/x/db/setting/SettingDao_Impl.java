package com.weltelor.x.db.setting;

import android.database.Cursor;

import androidx.l.a.h;
import androidx.room.ae;
import androidx.room.ah;
import androidx.room.i;
import androidx.room.j;

import com.weltelor.x.data.converter.PrivacyConverter;
import com.weltelor.x.data.converter.SearchConverter;

/**
 * DAO for the `setting` table. id is a plain long; privacy and search are stored as JSON text
 * through the two converters.
 */
public final class SettingDao_Impl implements SettingDao {
    private final PrivacyConverter privacyConverter = new PrivacyConverter();
    private final SearchConverter searchConverter = new SearchConverter();
    private final ae database;
    private final j<Setting> insertionAdapter;
    private final i<Setting> deletionAdapter;
    private final i<Setting> updateAdapter;

    public SettingDao_Impl(ae database) {
        this.database = database;
        this.insertionAdapter = new j<Setting>(database) {
            public String a() {
                // If a row with this id already exists, it is deleted and the whole new row is
                // inserted. A null privacy or search therefore overwrites the stored JSON with
                // NULL.
                return "INSERT OR REPLACE INTO `setting` (`id`,`privacy`,`search`) VALUES (?,?,?)";
            }

            public void a(h statement, Setting value) {
                // Indexes 1 to 3 must follow the column order in the INSERT text. Reordering
                // either side swaps the stored columns.
                statement.a(1, value.getId());
                String _tmp = SettingDao_Impl.this.privacyConverter.toJson(value.getPrivacy());
                // A null converter result takes the one-argument call instead of passing null as a
                // value.
                if (_tmp == null) {
                    statement.a(2);
                } else {
                    statement.a(2, _tmp);
                }

                String _tmp_1 = SettingDao_Impl.this.searchConverter.toJson(value.getSearch());
                if (_tmp_1 == null) {
                    statement.a(3);
                } else {
                    statement.a(3, _tmp_1);
                }
            }
        };
        deletionAdapter = new i<Setting>(database) {
            public String a() {
                return "DELETE FROM `setting` WHERE `id` = ?";
            }

            public void a(h statement, Setting value) {
                statement.a(1, value.getId());
            }
        };
        updateAdapter = new i<Setting>(database) {
            public String a() {
                // id is bound twice: index 1 sets it and index 4 picks the row, so the key keeps
                // its value. If no row has that id, nothing changes and no error is raised.
                return "UPDATE OR ABORT `setting` SET `id` = ?,`privacy` = ?,`search` = ? WHERE `id` = ?";
            }

            public void a(h statement, Setting value) {
                statement.a(1, value.getId());
                String _tmp = SettingDao_Impl.this.privacyConverter.toJson(value.getPrivacy());
                if (_tmp == null) {
                    statement.a(2);
                } else {
                    statement.a(2, _tmp);
                }

                String _tmp_1 = SettingDao_Impl.this.searchConverter.toJson(value.getSearch());
                if (_tmp_1 == null) {
                    statement.a(3);
                } else {
                    statement.a(3, _tmp_1);
                }
                statement.a(4, value.getId());
            }
        };
    }

    @Override
    public void insert(Setting user) {
        this.database.j();
        this.database.k();
        try {
            this.insertionAdapter.a(user);
            // o() is reached only when the adapter call returns without throwing. l() in the
            // finally runs either way.
            this.database.o();
        } finally {
            this.database.l();
        }
    }


    @Override
    public void delete(Setting user) {
        this.database.j();
        this.database.k();
        try {
            this.deletionAdapter.a(user);
            this.database.o();
        } finally {
            this.database.l();
        }
    }


    @Override
    public void update(Setting user) {
        this.database.j();
        this.database.k();
        try {
            this.updateAdapter.a(user);
            this.database.o();
        } finally {
            this.database.l();
        }
    }


    @Override
    public Setting findByUserId(long id) {
        ah _statement = ah.a("SELECT * FROM setting WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        this.database.j();
        Cursor _cursor = androidx.room.c.c_2.a(database, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.c.b_2.b(_cursor, "id");
            int _cursorIndexOfPrivacy = androidx.room.c.b_2.b(_cursor, "privacy");
            int _cursorIndexOfSearch = androidx.room.c.b_2.b(_cursor, "search");
            Setting _result;
            // Only the first row is read. With no matching id the method returns null rather than
            // throwing.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Privacy _tmpPrivacy;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfPrivacy);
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
            // The cursor is closed before the statement is released, and both happen even if a
            // converter throws.
            _cursor.close();
            _statement.a();
        }
    }
}
