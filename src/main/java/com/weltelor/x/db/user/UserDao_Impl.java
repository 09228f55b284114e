/*
 * Saves User objects in the fifteen-column `user` table and reads them back. id, status and
 * matchingStatus are bound directly, and the two times go through DateConverter as epoch longs.
 * The other ten fields go through one converter instance each as strings. Inserts, updates and
 * deletes each run inside a begin/success/end transaction, through three entity adapters and one
 * shared delete-by-id statement. Reads come as a blocking getUserById or as observeUserById. The
 * observed form returns LiveData whose query runs again whenever the invalidation tracker reports
 * a change to `user`. Both reads rebuild a User from the first row through its setters, using the
 * same column mapping.
 */
package com.weltelor.x.db.user;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import com.weltelor.x.data.converter.AccountConverter;
import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.data.converter.InfoConverter;
import com.weltelor.x.data.converter.MatchMakerConverter;
import com.weltelor.x.data.converter.MembershipConverter;
import com.weltelor.x.data.converter.MembershipMapConverter;
import com.weltelor.x.data.converter.RelationshipConverter;
import com.weltelor.x.data.converter.RelationshipListConverter;
import com.weltelor.x.data.converter.SinglesConverter;
import com.weltelor.x.data.converter.UserMediaListConverter;
import com.weltelor.x.data.converter.VerificationsConverter;

import java.util.List;
import java.util.concurrent.Callable;

public final class UserDao_Impl implements UserDao {
    /**
     * The ten converters are shared by both write binds and both read paths. Each maps one field
     * to and from its string column, so a change to one converter's format affects stored rows in
     * both directions.
     */
    private final InfoConverter infoConverter = new InfoConverter();
    private final UserMediaListConverter mediasConverter = new UserMediaListConverter();
    private final MembershipConverter membershipConverter = new MembershipConverter();
    private final MembershipMapConverter membershipsConverter = new MembershipMapConverter();
    private final MatchMakerConverter matchmakerConverter = new MatchMakerConverter();
    private final RelationshipConverter relationshipConverter = new RelationshipConverter();
    private final RelationshipListConverter relationshipsConverter = new RelationshipListConverter();
    private final VerificationsConverter verificationsConverter = new VerificationsConverter();
    private final AccountConverter accountConverter = new AccountConverter();
    private final SinglesConverter singlesConverter = new SinglesConverter();

    /**
     * The database is handed to every adapter and to the shared statement, and it provides the
     * transactions and the invalidation tracker used below.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;
    /**
     * The delete-by-id statement is compiled once and handed out through acquire/release, so
     * deleteUserById must return it after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUserById;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE makes insert an upsert: a row clashing on a unique key is deleted and
        // the new row written. A null id is bound as NULL, and the key the row then gets depends
        // on the table's schema.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (`id`,`info`,`medias`,`membership`,`memberships`,`matchmaker`,`relationship`,`relationships`,`verifications`,`status`,`matchingStatus`,`account`,`createdTime`,`activeTime`,`singles`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Bind indexes 1 to 15 follow the column list in createQuery. Adding or moving a
            // column means changing the SQL, this bind and the update bind together.
            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                final String _tmp;
                _tmp = UserDao_Impl.this.infoConverter.toJson(value.getInfo());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = UserDao_Impl.this.mediasConverter.toJson(value.getMedias());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = UserDao_Impl.this.membershipConverter.toJson(value.getMembership());
                if (_tmp_2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = UserDao_Impl.this.membershipsConverter.toJson(value.getMemberships());
                if (_tmp_3 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = UserDao_Impl.this.matchmakerConverter.toJson(value.getMatchmaker());
                if (_tmp_4 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = UserDao_Impl.this.relationshipConverter.toJson(value.getRelationship());
                if (_tmp_5 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = UserDao_Impl.this.relationshipsConverter.toJson(value.getRelationships());
                if (_tmp_6 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = UserDao_Impl.this.verificationsConverter.toJson(value.getVerifications());
                if (_tmp_7 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_7);
                }
                // status is stored as its own string without a converter. matchingStatus is an
                // Integer widened into bindLong, and each gets a NULL when the getter returns
                // null.
                if (value.getStatus() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getStatus());
                }
                if (value.getMatchingStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.getMatchingStatus());
                }
                final String _tmp_8;
                _tmp_8 = UserDao_Impl.this.accountConverter.toJson(value.getAccount());
                if (_tmp_8 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_8);
                }
                final Long _tmp_9;
                // DateConverter is called statically, unlike the instance converters. A null Long
                // result, for example from a missing date, is bound as NULL.
                _tmp_9 = DateConverter.toTimestamp(value.getCreatedTime());
                if (_tmp_9 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_9);
                }
                final Long _tmp_10;
                _tmp_10 = DateConverter.toTimestamp(value.getActiveTime());
                if (_tmp_10 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_10);
                }
                final String _tmp_11;
                // singles is the last column, at index 15, matching the final placeholder.
                _tmp_11 = UserDao_Impl.this.singlesConverter.toJson(value.getSingles());
                if (_tmp_11 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _tmp_11);
                }
            }
        };
        // Rows are matched on id only. A User with a null id binds NULL, and `id = NULL` is never
        // true in SQL, so that user deletes nothing and adds 0 to the count.
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            public String createQuery() {
                return "DELETE FROM `user` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        // All fifteen columns are set from the User, and the WHERE id at placeholder 16 comes from
        // the same getter, so the key stays the same. A null id matches no row and returns 0, and
        // OR ABORT makes a constraint violation throw.
        this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `user` SET `id` = ?,`info` = ?,`medias` = ?,`membership` = ?,`memberships` = ?,`matchmaker` = ?,`relationship` = ?,`relationships` = ?,`verifications` = ?,`status` = ?,`matchingStatus` = ?,`account` = ?,`createdTime` = ?,`activeTime` = ?,`singles` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                final String _tmp;
                _tmp = UserDao_Impl.this.infoConverter.toJson(value.getInfo());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = UserDao_Impl.this.mediasConverter.toJson(value.getMedias());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = UserDao_Impl.this.membershipConverter.toJson(value.getMembership());
                if (_tmp_2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = UserDao_Impl.this.membershipsConverter.toJson(value.getMemberships());
                if (_tmp_3 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = UserDao_Impl.this.matchmakerConverter.toJson(value.getMatchmaker());
                if (_tmp_4 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = UserDao_Impl.this.relationshipConverter.toJson(value.getRelationship());
                if (_tmp_5 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = UserDao_Impl.this.relationshipsConverter.toJson(value.getRelationships());
                if (_tmp_6 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = UserDao_Impl.this.verificationsConverter.toJson(value.getVerifications());
                if (_tmp_7 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_7);
                }
                if (value.getStatus() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getStatus());
                }
                if (value.getMatchingStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.getMatchingStatus());
                }
                final String _tmp_8;
                _tmp_8 = UserDao_Impl.this.accountConverter.toJson(value.getAccount());
                if (_tmp_8 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_8);
                }
                final Long _tmp_9;
                _tmp_9 = DateConverter.toTimestamp(value.getCreatedTime());
                if (_tmp_9 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_9);
                }
                final Long _tmp_10;
                _tmp_10 = DateConverter.toTimestamp(value.getActiveTime());
                if (_tmp_10 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_10);
                }
                final String _tmp_11;
                _tmp_11 = UserDao_Impl.this.singlesConverter.toJson(value.getSingles());
                if (_tmp_11 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _tmp_11);
                }
                // The second binding of id fills the WHERE placeholder. It must stay the same
                // value as index 1, or the update would move a row to a new key.
                if (value.getId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, value.getId());
                }
            }
        };
        // Only the SQL is given here. The caller binds the id after acquiring the statement, since
        // there is no entity to bind from.
        this.__preparedStmtOfDeleteUserById = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "DELETE FROM user WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(User user) {
        // The check runs before beginTransaction, so a misuse throws before any transaction is
        // opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId gives back the rowid SQLite reports for the written row. After a
            // replace, that is the new row's rowid.
            long _result = __insertionAdapterOfUser.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(List<User> users) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes through one adapter call between beginTransaction() and
            // setTransactionSuccessful(). A throw on any element skips setTransactionSuccessful()
            // for all of them, while endTransaction() still runs.
            List<Long> _result = __insertionAdapterOfUser.insertAndReturnIdsList(users);
            __db.setTransactionSuccessful();
            // The returned list holds one rowid per user, in the order of the input list.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(User... users) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per user and adds up the rows removed. For
            // example, three users of which one is not stored give 2, and an empty array gives 0.
            int _total = __deletionAdapterOfUser.handleMultiple(users);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count is 1 when a row with this id exists and 0 otherwise. A caller can use 0 to
            // tell that nothing was stored under that id.
            int _total = __updateAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteUserById(long id) {
        __db.assertNotSuspendingTransaction();
        // The statement is fetched and bound before beginTransaction(). The finally hands it back
        // through release(_stmt) after endTransaction(), even when executeUpdateDelete() throws,
        // so _stmt must not be kept past this method.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, 0 when no row has this id.
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserById.release(_stmt);
        }
    }

    @Override
    public LiveData<User> observeUserById(long id) {
        // The query is acquired and bound once, when observeUserById is called. Every later run of
        // call() reuses it with the same id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Any invalidation of the `user` table makes the LiveData run call() again. The false
        // argument means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<User>() {
            @Override
            protected void finalize() {
                // The pooled query is returned only when the Callable is finalized, not after each
                // run, because later invalidations need it again.
                _statement.release();
            }

            @Override
            public User call() throws Exception {
                // Unlike getUserById, call() does not go through __db.assertNotSuspendingTransaction() first.
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up on every run, so a missing column throws from
                    // call() before any row is read.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
                    int _cursorIndexOfMedias = CursorUtil.getColumnIndexOrThrow(_cursor, "medias");
                    int _cursorIndexOfMembership = CursorUtil.getColumnIndexOrThrow(_cursor, "membership");
                    int _cursorIndexOfMemberships = CursorUtil.getColumnIndexOrThrow(_cursor, "memberships");
                    int _cursorIndexOfMatchmaker = CursorUtil.getColumnIndexOrThrow(_cursor, "matchmaker");
                    int _cursorIndexOfRelationship = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship");
                    int _cursorIndexOfRelationships = CursorUtil.getColumnIndexOrThrow(_cursor, "relationships");
                    int _cursorIndexOfVerifications = CursorUtil.getColumnIndexOrThrow(_cursor, "verifications");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    int _cursorIndexOfMatchingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingStatus");
                    int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
                    int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
                    int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
                    int _cursorIndexOfSingles = CursorUtil.getColumnIndexOrThrow(_cursor, "singles");
                    final User _result;
                    // When no row has the id, null is the value delivered for this run, for
                    // example after the user is deleted.
                    if (_cursor.moveToFirst()) {
                        _result = new User();
                        final Long _tmpId;
                        // isNull is checked first so a NULL id becomes a null Long rather than
                        // whatever getLong yields for NULL.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _result.setId(_tmpId);
                        final String _tmp;
                        // The converter receives the raw getString result, including a null for a
                        // NULL column, and its fromJson decides what that becomes.
                        _tmp = _cursor.getString(_cursorIndexOfInfo);
                        _result.setInfo(infoConverter.fromJson(_tmp));
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfMedias);
                        _result.setMedias(mediasConverter.fromJson(_tmp_1));
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfMembership);
                        _result.setMembership(membershipConverter.fromJson(_tmp_2));
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfMemberships);
                        _result.setMemberships(membershipsConverter.fromJson(_tmp_3));
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfMatchmaker);
                        _result.setMatchmaker(matchmakerConverter.fromJson(_tmp_4));
                        final String _tmp_5;
                        _tmp_5 = _cursor.getString(_cursorIndexOfRelationship);
                        _result.setRelationship(relationshipConverter.fromJson(_tmp_5));
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfRelationships);
                        _result.setRelationships(relationshipsConverter.fromJson(_tmp_6));
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfVerifications);
                        _result.setVerifications(verificationsConverter.fromJson(_tmp_7));
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _result.setStatus(_tmpStatus);
                        final Integer _tmpMatchingStatus;
                        // matchingStatus was written with bindLong and is read back with getInt,
                        // with NULL kept as a null Integer.
                        if (_cursor.isNull(_cursorIndexOfMatchingStatus)) {
                            _tmpMatchingStatus = null;
                        } else {
                            _tmpMatchingStatus = _cursor.getInt(_cursorIndexOfMatchingStatus);
                        }
                        _result.setMatchingStatus(_tmpMatchingStatus);
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfAccount);
                        _result.setAccount(accountConverter.fromJson(_tmp_8));
                        final Long _tmp_9;
                        // A NULL createdTime is passed to toDate as a null Long, and toDate
                        // decides the resulting Date.
                        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfCreatedTime);
                        }
                        _result.setCreatedTime(DateConverter.toDate(_tmp_9));
                        final Long _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfActiveTime)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getLong(_cursorIndexOfActiveTime);
                        }
                        _result.setActiveTime(DateConverter.toDate(_tmp_10));
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfSingles);
                        _result.setSingles(singlesConverter.fromJson(_tmp_11));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The query stays bound for later runs and is
                    // freed in finalize.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public User getUserById(long id) {
        // The same statement and row mapping as observeUserById are repeated here, so a column
        // change must be made in both places.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The check runs after binding but before the query, so a misuse throws before any cursor
        // is opened.
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfMedias = CursorUtil.getColumnIndexOrThrow(_cursor, "medias");
            int _cursorIndexOfMembership = CursorUtil.getColumnIndexOrThrow(_cursor, "membership");
            int _cursorIndexOfMemberships = CursorUtil.getColumnIndexOrThrow(_cursor, "memberships");
            int _cursorIndexOfMatchmaker = CursorUtil.getColumnIndexOrThrow(_cursor, "matchmaker");
            int _cursorIndexOfRelationship = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship");
            int _cursorIndexOfRelationships = CursorUtil.getColumnIndexOrThrow(_cursor, "relationships");
            int _cursorIndexOfVerifications = CursorUtil.getColumnIndexOrThrow(_cursor, "verifications");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfMatchingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingStatus");
            int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
            int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
            int _cursorIndexOfSingles = CursorUtil.getColumnIndexOrThrow(_cursor, "singles");
            final User _result;
            // Only the first row is mapped, and an empty result returns null instead of an empty
            // User.
            if (_cursor.moveToFirst()) {
                _result = new User();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfInfo);
                _result.setInfo(infoConverter.fromJson(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfMedias);
                _result.setMedias(mediasConverter.fromJson(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfMembership);
                _result.setMembership(membershipConverter.fromJson(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfMemberships);
                _result.setMemberships(membershipsConverter.fromJson(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfMatchmaker);
                _result.setMatchmaker(matchmakerConverter.fromJson(_tmp_4));
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfRelationship);
                _result.setRelationship(relationshipConverter.fromJson(_tmp_5));
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfRelationships);
                _result.setRelationships(relationshipsConverter.fromJson(_tmp_6));
                final String _tmp_7;
                _tmp_7 = _cursor.getString(_cursorIndexOfVerifications);
                _result.setVerifications(verificationsConverter.fromJson(_tmp_7));
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final Integer _tmpMatchingStatus;
                if (_cursor.isNull(_cursorIndexOfMatchingStatus)) {
                    _tmpMatchingStatus = null;
                } else {
                    _tmpMatchingStatus = _cursor.getInt(_cursorIndexOfMatchingStatus);
                }
                _result.setMatchingStatus(_tmpMatchingStatus);
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfAccount);
                _result.setAccount(accountConverter.fromJson(_tmp_8));
                final Long _tmp_9;
                // A NULL createdTime stays a null Long before toDate, so it is not read as a zero
                // timestamp.
                if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getLong(_cursorIndexOfCreatedTime);
                }
                _result.setCreatedTime(DateConverter.toDate(_tmp_9));
                final Long _tmp_10;
                if (_cursor.isNull(_cursorIndexOfActiveTime)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getLong(_cursorIndexOfActiveTime);
                }
                _result.setActiveTime(DateConverter.toDate(_tmp_10));
                final String _tmp_11;
                _tmp_11 = _cursor.getString(_cursorIndexOfSingles);
                _result.setSingles(singlesConverter.fromJson(_tmp_11));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return and
            // the throw paths. _statement must not be touched after release.
            _cursor.close();
            _statement.release();
        }
    }
}
