package com.weltelor.x.db.user;

import android.database.Cursor;

import androidx.l.a.h;
import androidx.lifecycle.LiveData;
import androidx.room.ae;
import androidx.room.ah;
import androidx.room.am;
import androidx.room.i;
import androidx.room.j;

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

/**
 * DAO for the `user` table. Each nested object (info, medias, memberships and so on) is stored as
 * JSON text through its own converter. Dates are stored as Long timestamps through DateConverter.
 * status and matchingStatus are stored as plain values.
 */
public final class UserDao_Impl implements UserDao {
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

    private final ae __db;
    private final j<User> __insertionAdapterOfUser;
    private final i<User> __deletionAdapterOfUser;
    private final i<User> __updateAdapterOfUser;
    private final am __preparedStmtOfDeleteUserById;

    public UserDao_Impl(ae __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new j<User>(__db) {
            public String a() {
                // The statement has fifteen columns and fifteen placeholders, so the binder below
                // must fill indexes 1 to 15 in this same order. A conflicting id replaces the
                // entire row, so any null field clears what was stored in that column.
                return "INSERT OR REPLACE INTO `user` (`id`,`info`,`medias`,`membership`,`memberships`,`matchmaker`,`relationship`,`relationships`,`verifications`,`status`,`matchingStatus`,`account`,`createdTime`,`activeTime`,`singles`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void a(h statement, User value) {
                // id is a nullable Long. Null goes to the one-argument call instead of being
                // unboxed, which would throw a NullPointerException.
                if (value.getId() == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.getId());
                }
                final String _tmp;
                _tmp = UserDao_Impl.this.infoConverter.toJson(value.getInfo());
                if (_tmp == null) {
                    statement.a(2);
                } else {
                    statement.a(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = UserDao_Impl.this.mediasConverter.toJson(value.getMedias());
                if (_tmp_1 == null) {
                    statement.a(3);
                } else {
                    statement.a(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = UserDao_Impl.this.membershipConverter.toJson(value.getMembership());
                if (_tmp_2 == null) {
                    statement.a(4);
                } else {
                    statement.a(4, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = UserDao_Impl.this.membershipsConverter.toJson(value.getMemberships());
                if (_tmp_3 == null) {
                    statement.a(5);
                } else {
                    statement.a(5, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = UserDao_Impl.this.matchmakerConverter.toJson(value.getMatchmaker());
                if (_tmp_4 == null) {
                    statement.a(6);
                } else {
                    statement.a(6, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = UserDao_Impl.this.relationshipConverter.toJson(value.getRelationship());
                if (_tmp_5 == null) {
                    statement.a(7);
                } else {
                    statement.a(7, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = UserDao_Impl.this.relationshipsConverter.toJson(value.getRelationships());
                if (_tmp_6 == null) {
                    statement.a(8);
                } else {
                    statement.a(8, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = UserDao_Impl.this.verificationsConverter.toJson(value.getVerifications());
                if (_tmp_7 == null) {
                    statement.a(9);
                } else {
                    statement.a(9, _tmp_7);
                }
                // status and matchingStatus are bound without a converter. Every other object
                // column is JSON text.
                if (value.getStatus() == null) {
                    statement.a(10);
                } else {
                    statement.a(10, value.getStatus());
                }
                if (value.getMatchingStatus() == null) {
                    statement.a(11);
                } else {
                    statement.a(11, value.getMatchingStatus());
                }
                final String _tmp_8;
                _tmp_8 = UserDao_Impl.this.accountConverter.toJson(value.getAccount());
                if (_tmp_8 == null) {
                    statement.a(12);
                } else {
                    statement.a(12, _tmp_8);
                }
                final Long _tmp_9;
                // Dates pass through DateConverter as a Long. A null result takes the one-argument
                // branch, the same as the JSON columns.
                _tmp_9 = DateConverter.toTimestamp(value.getCreatedTime());
                if (_tmp_9 == null) {
                    statement.a(13);
                } else {
                    statement.a(13, _tmp_9);
                }
                final Long _tmp_10;
                _tmp_10 = DateConverter.toTimestamp(value.getActiveTime());
                if (_tmp_10 == null) {
                    statement.a(14);
                } else {
                    statement.a(14, _tmp_10);
                }
                final String _tmp_11;
                _tmp_11 = UserDao_Impl.this.singlesConverter.toJson(value.getSingles());
                if (_tmp_11 == null) {
                    statement.a(15);
                } else {
                    statement.a(15, _tmp_11);
                }
            }
        };
        this.__deletionAdapterOfUser = new i<User>(__db) {
            public String a() {
                // With a null id the condition becomes `id = NULL`, which is never true in SQL, so
                // nothing is deleted.
                return "DELETE FROM `user` WHERE `id` = ?";
            }

            public void a(h statement, User value) {
                if (value.getId() == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfUser = new i<User>(__db) {
            public String a() {
                // All fifteen columns are rewritten, so a partly filled User nulls out every
                // column it leaves empty. UPDATE OR ABORT stops the statement on a constraint
                // conflict, and the error propagates out of update().
                return "UPDATE OR ABORT `user` SET `id` = ?,`info` = ?,`medias` = ?,`membership` = ?,`memberships` = ?,`matchmaker` = ?,`relationship` = ?,`relationships` = ?,`verifications` = ?,`status` = ?,`matchingStatus` = ?,`account` = ?,`createdTime` = ?,`activeTime` = ?,`singles` = ? WHERE `id` = ?";
            }

            public void a(h statement, User value) {
                if (value.getId() == null) {
                    statement.a(1);
                } else {
                    statement.a(1, value.getId());
                }
                final String _tmp;
                _tmp = UserDao_Impl.this.infoConverter.toJson(value.getInfo());
                if (_tmp == null) {
                    statement.a(2);
                } else {
                    statement.a(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = UserDao_Impl.this.mediasConverter.toJson(value.getMedias());
                if (_tmp_1 == null) {
                    statement.a(3);
                } else {
                    statement.a(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = UserDao_Impl.this.membershipConverter.toJson(value.getMembership());
                if (_tmp_2 == null) {
                    statement.a(4);
                } else {
                    statement.a(4, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = UserDao_Impl.this.membershipsConverter.toJson(value.getMemberships());
                if (_tmp_3 == null) {
                    statement.a(5);
                } else {
                    statement.a(5, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = UserDao_Impl.this.matchmakerConverter.toJson(value.getMatchmaker());
                if (_tmp_4 == null) {
                    statement.a(6);
                } else {
                    statement.a(6, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = UserDao_Impl.this.relationshipConverter.toJson(value.getRelationship());
                if (_tmp_5 == null) {
                    statement.a(7);
                } else {
                    statement.a(7, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = UserDao_Impl.this.relationshipsConverter.toJson(value.getRelationships());
                if (_tmp_6 == null) {
                    statement.a(8);
                } else {
                    statement.a(8, _tmp_6);
                }
                final String _tmp_7;
                _tmp_7 = UserDao_Impl.this.verificationsConverter.toJson(value.getVerifications());
                if (_tmp_7 == null) {
                    statement.a(9);
                } else {
                    statement.a(9, _tmp_7);
                }
                if (value.getStatus() == null) {
                    statement.a(10);
                } else {
                    statement.a(10, value.getStatus());
                }
                if (value.getMatchingStatus() == null) {
                    statement.a(11);
                } else {
                    statement.a(11, value.getMatchingStatus());
                }
                final String _tmp_8;
                _tmp_8 = UserDao_Impl.this.accountConverter.toJson(value.getAccount());
                if (_tmp_8 == null) {
                    statement.a(12);
                } else {
                    statement.a(12, _tmp_8);
                }
                final Long _tmp_9;
                _tmp_9 = DateConverter.toTimestamp(value.getCreatedTime());
                if (_tmp_9 == null) {
                    statement.a(13);
                } else {
                    statement.a(13, _tmp_9);
                }
                final Long _tmp_10;
                _tmp_10 = DateConverter.toTimestamp(value.getActiveTime());
                if (_tmp_10 == null) {
                    statement.a(14);
                } else {
                    statement.a(14, _tmp_10);
                }
                final String _tmp_11;
                _tmp_11 = UserDao_Impl.this.singlesConverter.toJson(value.getSingles());
                if (_tmp_11 == null) {
                    statement.a(15);
                } else {
                    statement.a(15, _tmp_11);
                }
                // Index 16 is the WHERE id. A null id matches no row, so update() then changes
                // nothing.
                if (value.getId() == null) {
                    statement.a(16);
                } else {
                    statement.a(16, value.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteUserById = new am(__db) {
            public String a() {
                // This statement takes only a bare id, so a row can be deleted without building a
                // User.
                final String _query = "DELETE FROM user WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(User user) {
        __db.j();
        __db.k();
        try {
            long _result = __insertionAdapterOfUser.b(user);
            __db.o();
            return _result;
        } finally {
            __db.l();
        }
    }

    @Override
    public List<Long> insertAll(List<User> users) {
        __db.j();
        __db.k();
        try {
            // The whole list goes through one adapter call between k() and o(). A throw on any
            // element skips o() for all of them, while l() still runs.
            List<Long> _result = __insertionAdapterOfUser.c(users);
            __db.o();
            return _result;
        } finally {
            __db.l();
        }
    }

    @Override
    public int delete(User... users) {
        __db.j();
        __db.k();
        try {
            int _total = __deletionAdapterOfUser.a(users);
            __db.o();
            return _total;
        } finally {
            __db.l();
        }
    }

    @Override
    public int update(User user) {
        __db.j();
        __db.k();
        try {
            int _total = __updateAdapterOfUser.a(user);
            __db.o();
            return _total;
        } finally {
            __db.l();
        }
    }

    @Override
    public int deleteUserById(long id) {
        __db.j();
        // The statement is fetched and bound before k(). The finally hands it back through
        // a(_stmt) after l(), even when b() throws, so _stmt must not be kept past this method.
        h _stmt = __preparedStmtOfDeleteUserById.c();
        int _argIndex = 1;
        _stmt.a(_argIndex, id);
        __db.k();
        try {
            int _result = _stmt.b();
            __db.o();
            return _result;
        } finally {
            __db.l();
            __preparedStmtOfDeleteUserById.a(_stmt);
        }
    }

    @Override
    public LiveData<User> observeUserById(long id) {
        final ah _statement = ah.a("SELECT * FROM user WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        // The query is bound once here and reused by every run of call(). It is not released after
        // each run, only in finalize() when the Callable itself is collected.
        return __db.p().a(new String[]{"user"}, false, new Callable<User>() {
            @Override
            protected void finalize() {
                _statement.a();
            }

            @Override
            public User call() throws Exception {
                // Unlike getUserById, call() does not go through __db.j() first.
                Cursor _cursor = androidx.room.c.c_2.a(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = androidx.room.c.b_2.b(_cursor, "id");
                    int _cursorIndexOfInfo = androidx.room.c.b_2.b(_cursor, "info");
                    int _cursorIndexOfMedias = androidx.room.c.b_2.b(_cursor, "medias");
                    int _cursorIndexOfMembership = androidx.room.c.b_2.b(_cursor, "membership");
                    int _cursorIndexOfMemberships = androidx.room.c.b_2.b(_cursor, "memberships");
                    int _cursorIndexOfMatchmaker = androidx.room.c.b_2.b(_cursor, "matchmaker");
                    int _cursorIndexOfRelationship = androidx.room.c.b_2.b(_cursor, "relationship");
                    int _cursorIndexOfRelationships = androidx.room.c.b_2.b(_cursor, "relationships");
                    int _cursorIndexOfVerifications = androidx.room.c.b_2.b(_cursor, "verifications");
                    int _cursorIndexOfStatus = androidx.room.c.b_2.b(_cursor, "status");
                    int _cursorIndexOfMatchingStatus = androidx.room.c.b_2.b(_cursor, "matchingStatus");
                    int _cursorIndexOfAccount = androidx.room.c.b_2.b(_cursor, "account");
                    int _cursorIndexOfCreatedTime = androidx.room.c.b_2.b(_cursor, "createdTime");
                    int _cursorIndexOfActiveTime = androidx.room.c.b_2.b(_cursor, "activeTime");
                    int _cursorIndexOfSingles = androidx.room.c.b_2.b(_cursor, "singles");
                    final User _result;
                    if (_cursor.moveToFirst()) {
                        _result = new User();
                        final Long _tmpId;
                        // getLong and getInt return primitives, which cannot carry null. NULL is
                        // therefore tested first and kept as null for id, matchingStatus and both
                        // dates.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _result.setId(_tmpId);
                        final String _tmp;
                        // Whatever getString returns for a NULL column goes straight to fromJson,
                        // with no check here.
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
                        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfCreatedTime);
                        }
                        // DateConverter.toDate receives null when the column is NULL.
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
                        // No row for this id produces a null value rather than an exception.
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
    public User getUserById(long id) {
        // This uses the same column-to-field mapping as observeUserById's call(). Any column
        // change has to be made there, here, and in both binders.
        final ah _statement = ah.a("SELECT * FROM user WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        __db.j();
        Cursor _cursor = androidx.room.c.c_2.a(__db, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.c.b_2.b(_cursor, "id");
            int _cursorIndexOfInfo = androidx.room.c.b_2.b(_cursor, "info");
            int _cursorIndexOfMedias = androidx.room.c.b_2.b(_cursor, "medias");
            int _cursorIndexOfMembership = androidx.room.c.b_2.b(_cursor, "membership");
            int _cursorIndexOfMemberships = androidx.room.c.b_2.b(_cursor, "memberships");
            int _cursorIndexOfMatchmaker = androidx.room.c.b_2.b(_cursor, "matchmaker");
            int _cursorIndexOfRelationship = androidx.room.c.b_2.b(_cursor, "relationship");
            int _cursorIndexOfRelationships = androidx.room.c.b_2.b(_cursor, "relationships");
            int _cursorIndexOfVerifications = androidx.room.c.b_2.b(_cursor, "verifications");
            int _cursorIndexOfStatus = androidx.room.c.b_2.b(_cursor, "status");
            int _cursorIndexOfMatchingStatus = androidx.room.c.b_2.b(_cursor, "matchingStatus");
            int _cursorIndexOfAccount = androidx.room.c.b_2.b(_cursor, "account");
            int _cursorIndexOfCreatedTime = androidx.room.c.b_2.b(_cursor, "createdTime");
            int _cursorIndexOfActiveTime = androidx.room.c.b_2.b(_cursor, "activeTime");
            int _cursorIndexOfSingles = androidx.room.c.b_2.b(_cursor, "singles");
            final User _result;
            // Only the first row is used. If no row matches, the method returns null.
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
            // The cursor is closed before the statement is released, and both happen even if a
            // converter throws.
            _cursor.close();
            _statement.a();
        }
    }
}
