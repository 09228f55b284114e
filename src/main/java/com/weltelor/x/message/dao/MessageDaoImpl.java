/*
 * Maps Message objects to rows of table messages and back, and runs the inserts, updates, deletes
 * and reads on that table. bindMessage fills the 24 placeholders shared by the insert and update
 * adapters, turning each rich part into JSON with its own converter. readMessage reverses that by
 * column name. One-off reads go through readMessages or queryLong, and observeMessages wraps
 * readMessages in LiveData that reruns when table messages changes. Every write runs in its own
 * transaction, and shared statements are released in finally.
 */
package com.weltelor.x.message.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltelor.x.data.converter.AudioConverter;
import com.weltelor.x.data.converter.DateConverter;
import com.weltelor.x.data.converter.DatingCardConverter;
import com.weltelor.x.data.converter.DatingRemindConverter;
import com.weltelor.x.data.converter.FlowerConverter;
import com.weltelor.x.data.converter.ImageConverter;
import com.weltelor.x.data.converter.MMPromotionConverter;
import com.weltelor.x.data.converter.PayReceiptConverter;
import com.weltelor.x.data.converter.PromotionConverter;
import com.weltelor.x.data.converter.QuestionnaireConverter;
import com.weltelor.x.data.converter.ReferenceConverter;
import com.weltelor.x.data.converter.SensitiveConverter;
import com.weltelor.x.data.converter.TextConverter;
import com.weltelor.x.data.converter.UserCardConverter;
import com.weltelor.x.data.converter.VideoConverter;
import com.weltelor.x.message.data.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for table messages, in the form Room writes for {@link MessageDao}: one insertion,
 * update and deletion adapter for the 24 stored columns, and a query per read.
 */
@SuppressWarnings("unchecked")
public final class MessageDaoImpl implements MessageDao {
    /**
     * This order fixes the placeholder indices used by bindMessage. Adding a column means changing
     * this list, the placeholder count in the INSERT, the UPDATE text and bindMessage together.
     */
    private static final String COLUMNS = "`clientID`,`createdTime`,`msgType`,`receiverID`,`senderID`,`id`,`image`,`audio`,`text`,`video`,`sensitive`,`userCard`,`promotion`,`mmPromotion`,`datingRemind`,`payReceipt`,`flower`,`status`,`played`,`source`,`datingCard`,`isBeRead`,`reference`,`questionnaire`";

    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE: a row that conflicts with an existing one on a unique column replaces it
     * instead of failing.
     */
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

    /**
     * Only clientID is bound, so it alone decides which row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

    /**
     * Rewrites all 24 columns of the row chosen by clientID.
     */
    private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

    /**
     * This statement takes four bound values and the next takes three; each is acquired and
     * released per call so its compiled form is reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessages;

    private final SharedSQLiteStatement __preparedStmtOfMarkMessagesRead;

    /**
     * One converter per JSON-stored column; bindMessage uses it in one direction and readMessage
     * in the other.
     */
    private final ImageConverter __imageConverter = new ImageConverter();
    private final AudioConverter __audioConverter = new AudioConverter();
    private final TextConverter __textConverter = new TextConverter();
    private final VideoConverter __videoConverter = new VideoConverter();
    private final SensitiveConverter __sensitiveConverter = new SensitiveConverter();
    private final UserCardConverter __userCardConverter = new UserCardConverter();
    private final PromotionConverter __promotionConverter = new PromotionConverter();
    private final MMPromotionConverter __mMPromotionConverter = new MMPromotionConverter();
    private final DatingRemindConverter __datingRemindConverter = new DatingRemindConverter();
    private final PayReceiptConverter __payReceiptConverter = new PayReceiptConverter();
    private final FlowerConverter __flowerConverter = new FlowerConverter();
    private final DatingCardConverter __datingCardConverter = new DatingCardConverter();
    private final ReferenceConverter __referenceConverter = new ReferenceConverter();
    private final QuestionnaireConverter __questionnaireConverter = new QuestionnaireConverter();

    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // Twenty-four placeholders, one per entry of COLUMNS.
                return "INSERT OR REPLACE INTO `messages` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                bindMessage(statement, value);
            }
        };
        this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `messages` WHERE `clientID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindString(1, value.getClientID());
            }
        };
        this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // The SET list repeats COLUMNS in the same order so bindMessage can fill indices 1
                // to 24; index 25 is the WHERE clause.
                return "UPDATE OR ABORT `messages` SET `clientID` = ?,`createdTime` = ?,`msgType` = ?,`receiverID` = ?,`senderID` = ?,`id` = ?,`image` = ?,`audio` = ?,`text` = ?,`video` = ?,`sensitive` = ?,`userCard` = ?,`promotion` = ?,`mmPromotion` = ?,`datingRemind` = ?,`payReceipt` = ?,`flower` = ?,`status` = ?,`played` = ?,`source` = ?,`datingCard` = ?,`isBeRead` = ?,`reference` = ?,`questionnaire` = ? WHERE `clientID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                bindMessage(statement, value);
                // clientID is bound again at 25, so the row keeps its own clientID and is found by
                // it.
                statement.bindString(25, value.getClientID());
            }
        };
        this.__preparedStmtOfDeleteMessages = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches both directions of the pair, so messages either user sent to the other
                // are removed.
                return "DELETE FROM messages WHERE (senderID = ? AND receiverID = ?) OR (senderID = ? AND receiverID = ?)";
            }
        };
        this.__preparedStmtOfMarkMessagesRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Marks as read only messages sent by the first bound user to the second and
                // created at or before the bound time. A NULL time makes createdTime <= NULL false
                // for every row, so nothing changes.
                return "UPDATE messages set isBeRead = 1 WHERE senderID = ? AND receiverID = ? AND createdTime <= ?";
            }
        };
    }

    /** Binds the 24 columns in the order of {@link #COLUMNS}. */
    private void bindMessage(SupportSQLiteStatement statement, Message value) {
        // clientID and the primitive fields are bound directly. Every nullable value, including
        // each converter's JSON, goes through the OrNull helpers so that a null becomes SQL NULL.
        statement.bindString(1, value.getClientID());
        // createdTime is stored as the Long timestamp that DateConverter returns, or NULL.
        bindLongOrNull(statement, 2, DateConverter.toTimestamp(value.getCreatedTime()));
        bindStringOrNull(statement, 3, value.getMsgType());
        bindLongOrNull(statement, 4, value.getReceiverID());
        bindLongOrNull(statement, 5, value.getSenderID());
        statement.bindLong(6, value.getId());
        bindStringOrNull(statement, 7, __imageConverter.toJson(value.getImage()));
        bindStringOrNull(statement, 8, __audioConverter.toJson(value.getAudio()));
        bindStringOrNull(statement, 9, __textConverter.toJson(value.getText()));
        bindStringOrNull(statement, 10, __videoConverter.toJson(value.getVideo()));
        bindStringOrNull(statement, 11, __sensitiveConverter.toJson(value.getSensitive()));
        bindStringOrNull(statement, 12, __userCardConverter.toJson(value.getUserCard()));
        bindStringOrNull(statement, 13, __promotionConverter.toJson(value.getPromotion()));
        bindStringOrNull(statement, 14, __mMPromotionConverter.toJson(value.getMmPromotion()));
        bindStringOrNull(statement, 15, __datingRemindConverter.toJson(value.getDatingRemind()));
        bindStringOrNull(statement, 16, __payReceiptConverter.toJson(value.getPayReceipt()));
        bindStringOrNull(statement, 17, __flowerConverter.toJson(value.getFlower()));
        statement.bindLong(18, value.getStatus());
        // Booleans are stored as 1 or 0, and readMessage reads any nonzero value back as true.
        statement.bindLong(19, value.getPlayed() ? 1 : 0);
        statement.bindLong(20, value.getSource());
        bindStringOrNull(statement, 21, __datingCardConverter.toJson(value.getDatingCard()));
        statement.bindLong(22, value.isBeRead() ? 1 : 0);
        bindStringOrNull(statement, 23, __referenceConverter.toJson(value.getReference()));
        bindStringOrNull(statement, 24, __questionnaireConverter.toJson(value.getQuestionnaire()));
    }

    /**
     * bindLong takes a primitive, so unboxing a null Long there would throw; this helper binds SQL
     * NULL instead. bindMessage and markMessagesRead both rely on it.
     */
    private static void bindLongOrNull(SupportSQLiteStatement statement, int index, Long value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * Does the same for strings, so bindString is only reached with a non-null value.
     */
    private static void bindStringOrNull(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Columns are looked up by name, so any SELECT * on messages works whatever the column order;
     * a column the cursor lacks throws.
     */
    private Message readMessage(Cursor cursor) {
        final Message item = new Message();
        item.setClientID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "clientID")));
        // Nullable numeric columns are tested with isNull first, so NULL comes back as null rather
        // than a number. The JSON columns hand their raw, possibly null, string to the converter.
        final int createdTime = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
        item.setCreatedTime(DateConverter.toDate(cursor.isNull(createdTime) ? null : cursor.getLong(createdTime)));
        item.setMsgType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "msgType")));
        final int receiverID = CursorUtil.getColumnIndexOrThrow(cursor, "receiverID");
        item.setReceiverID(cursor.isNull(receiverID) ? null : cursor.getLong(receiverID));
        final int senderID = CursorUtil.getColumnIndexOrThrow(cursor, "senderID");
        item.setSenderID(cursor.isNull(senderID) ? null : cursor.getLong(senderID));
        // id is read as a primitive long, matching bindMessage, which always binds it with
        // bindLong.
        item.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
        item.setImage(__imageConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "image"))));
        item.setAudio(__audioConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "audio"))));
        item.setText(__textConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "text"))));
        item.setVideo(__videoConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video"))));
        item.setSensitive(__sensitiveConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "sensitive"))));
        item.setUserCard(__userCardConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userCard"))));
        item.setPromotion(__promotionConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "promotion"))));
        item.setMmPromotion(__mMPromotionConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "mmPromotion"))));
        item.setDatingRemind(__datingRemindConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "datingRemind"))));
        item.setPayReceipt(__payReceiptConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "payReceipt"))));
        item.setFlower(__flowerConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "flower"))));
        item.setStatus(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "status")));
        item.setPlayed(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "played")) != 0);
        item.setSource(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "source")));
        item.setDatingCard(__datingCardConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "datingCard"))));
        item.setBeRead(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isBeRead")) != 0);
        item.setReference(__referenceConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "reference"))));
        item.setQuestionnaire(__questionnaireConverter.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "questionnaire"))));
        return item;
    }

    /**
     * Copies every row into a list sized to the cursor count and closes the cursor even if a row
     * throws; the caller releases the statement.
     */
    private List<Message> readMessages(RoomSQLiteQuery statement) {
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            final List<Message> result = new ArrayList<Message>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readMessage(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<Long> insertMessages(List<Message> messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in one transaction, so a failure part way rolls every insert back. The
            // list holds the SQLite row id of each insert, in input order.
            List<Long> _result = __insertionAdapterOfMessage.insertAndReturnIdsList(messages);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMessage(Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessage.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<Message>> observeMessages(long userID1, long userID2) {
        // Matches both directions of the pair, oldest first. Indices 3 and 4 swap the two ids, so
        // a call with (7, 9) matches 7 to 9 and 9 to 7.
        final String _sql = "SELECT * FROM messages WHERE (senderID = ? AND receiverID = ?) OR (senderID = ? AND receiverID = ?) ORDER BY createdTime ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        _statement.bindLong(1, userID1);
        _statement.bindLong(2, userID2);
        _statement.bindLong(3, userID2);
        _statement.bindLong(4, userID1);
        // The statement is bound once and released only when the callable is finalized. Any write
        // to table messages, even for another pair, reruns the query.
        return __db.getInvalidationTracker().createLiveData(new String[]{"messages"}, false, new Callable<List<Message>>() {
            @Override
            public List<Message> call() {
                return readMessages(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Long getLastMessageId(long me) {
        // Takes the largest id over rows not sent by me, plus rows of the three listed msgType
        // values whatever their sender. Gives null when no row matches.
        final String _sql = "SELECT MAX(id) From messages WHERE senderID != ? OR msgType = 'selfMessage' OR msgType = 'toMeMyVoice' OR msgType = 'toOtherMyVoice'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, me);
        // queryLong releases the statement, so nothing here may touch it afterwards.
        return queryLong(_statement);
    }

    @Override
    public Date getLastMessageTime() {
        final String _sql = "SELECT MAX(createdTime) From messages";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // On an empty table the MAX is SQL NULL, which reaches DateConverter as null.
        return DateConverter.toDate(queryLong(_statement));
    }

    /**
     * Unlike readMessages, this helper releases the statement itself, after closing the cursor, so
     * it suits only one-off queries. It returns the first column of the first row, or null for an
     * empty result or SQL NULL.
     */
    private Long queryLong(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                return _cursor.getLong(0);
            }
            return null;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    @Override
    public void updateMessage(Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Rows are found by clientID; an unknown clientID updates nothing and raises no error.
            __updateAdapterOfMessage.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessage(Message messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Removes the row with this message's clientID; the object's other fields play no
            // part.
            __deletionAdapterOfMessage.handle(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessages(long userID1, long userID2) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and returned in finally, so a failing
        // delete still ends the transaction and frees the shared statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessages.acquire();
        _stmt.bindLong(1, userID1);
        _stmt.bindLong(2, userID2);
        _stmt.bindLong(3, userID2);
        _stmt.bindLong(4, userID1);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessages.release(_stmt);
        }
    }

    @Override
    public List<Message> getPendingMessages() {
        // Reads every row whose status column equals 2; the query sets no order.
        final String _sql = "SELECT * FROM messages WHERE (status = 2)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        try {
            return readMessages(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public void markMessagesRead(long meUserId, long otherUserId, Date lastReadTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMessagesRead.acquire();
        _stmt.bindLong(1, meUserId);
        _stmt.bindLong(2, otherUserId);
        // The time goes through bindLongOrNull because its timestamp may be null. The first
        // argument is bound as senderID and the second as receiverID, so only that direction
        // changes.
        bindLongOrNull(_stmt, 3, DateConverter.toTimestamp(lastReadTime));
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkMessagesRead.release(_stmt);
        }
    }
}
