/*
 * Defines the eleven-table SQLite schema of the XDb Room database and connects it to Room's
 * create, migrate, validate and open lifecycle. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates or drops every table, checks on open that each table's actual layout matches
 * the expected one, and forwards lifecycle events to the registered callbacks; it then hands the
 * helper to the configured factory. createInvalidationTracker names the same eleven tables so
 * observers hear about writes, and clearAllTables empties them all in one transaction. Each DAO
 * getter lazily builds one implementation bound to this database and caches it in a volatile
 * field. A table or column change has to be made consistently in the CREATE statements, the
 * validation maps, the drop, delete and tracker lists, and the schema version.
 */
package com.weltelor.x.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weltelor.x.dating.dao.DatingStatusDao;
import com.weltelor.x.dating.dao.DatingStatusDaoImpl;
import com.weltelor.x.dating.dao.TeamAccountDao;
import com.weltelor.x.dating.dao.TeamAccountDaoImpl;
import com.weltelor.x.db.setting.SettingDao;
import com.weltelor.x.db.setting.SettingDao_Impl;
import com.weltelor.x.db.user.UserDao;
import com.weltelor.x.db.user.UserDao_Impl;
import com.weltelor.x.group.notify.GroupNotifyDao;
import com.weltelor.x.group.notify.GroupNotifyDao_Impl;
import com.weltelor.x.like.dao.LikeRelationDao;
import com.weltelor.x.like.dao.LikeRelationshipDaoImpl;
import com.weltelor.x.like.dao.ReceiveLikeDaoImpl;
import com.weltelor.x.like.dao.ReceiveLikeRelationDao;
import com.weltelor.x.message.dao.ConversationDao;
import com.weltelor.x.message.dao.ConversationDaoImpl;
import com.weltelor.x.message.dao.MatchDao;
import com.weltelor.x.message.dao.MatchDaoImpl;
import com.weltelor.x.message.dao.MessageDao;
import com.weltelor.x.message.dao.MessageDaoImpl;
import com.weltelor.x.notification.dao.NotificationDao;
import com.weltelor.x.notification.dao.NotificationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete XDb whose abstract DAO getters and Room hooks are filled in here; every DAO it creates
 * receives this instance, so they all share its open helper and invalidation tracker.
 */
public final class XDb_Impl extends XDb {
    /**
     * Cached DAO instances, null until their getter first runs. They are volatile so that a thread
     * reading a non-null value without taking the lock also sees a fully constructed object, which
     * the double-checked locking in the getters depends on.
     */
    private volatile MessageDao _messageDao;
    private volatile ConversationDao _conversationDao;
    private volatile MatchDao _matchDao;
    private volatile UserDao _userDao;
    private volatile SettingDao _settingDao;
    private volatile DatingStatusDao _datingStatusDao;
    private volatile TeamAccountDao _teamAccountDao;
    private volatile ReceiveLikeRelationDao _receiveLikeRelationDao;
    private volatile LikeRelationDao _likeRelationDao;
    private volatile GroupNotifyDao _groupNotifyDao;
    private volatile NotificationDao _notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 22 is the schema version. Of the two strings after the delegate, the first must equal
        // the hash that createAllTables writes into room_master_table; RoomOpenHelper also accepts
        // the second when checking the hash stored in an existing file.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(22) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Each column's type and NOT NULL flag here must agree with its TableInfo.Column
                // in onValidateSchema, or the very first open after creation fails validation. The
                // key is the text clientID, while id is a separate NOT NULL column that is not
                // part of the key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`clientID` TEXT NOT NULL, `createdTime` INTEGER, `msgType` TEXT, `receiverID` INTEGER, `senderID` INTEGER, `id` INTEGER NOT NULL, `image` TEXT, `audio` TEXT, `text` TEXT, `video` TEXT, `sensitive` TEXT, `userCard` TEXT, `promotion` TEXT, `mmPromotion` TEXT, `datingRemind` TEXT, `payReceipt` TEXT, `flower` TEXT, `status` INTEGER NOT NULL, `played` INTEGER NOT NULL, `source` INTEGER NOT NULL, `datingCard` TEXT, `isBeRead` INTEGER NOT NULL, `reference` TEXT, `questionnaire` TEXT, PRIMARY KEY(`clientID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`id` INTEGER NOT NULL, `latestMessage` TEXT, `unread` INTEGER NOT NULL, `updateTimeStamp` INTEGER NOT NULL, `hasToConfirmDating` INTEGER NOT NULL, `matchingType` INTEGER NOT NULL, `source` INTEGER NOT NULL, `isTopping` INTEGER NOT NULL, `isPopWindowOpen` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `receiveFlowerCount` INTEGER NOT NULL, `expiredTime` INTEGER, PRIMARY KEY(`id`))");
                // The key is otherUserID, not id, so at most one row can exist per other user; a
                // second insert for the same otherUserID collides with the existing row whatever
                // its id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `matchs` (`id` INTEGER NOT NULL, `userID` INTEGER NOT NULL, `otherUserID` INTEGER NOT NULL, `source` INTEGER NOT NULL, `status` INTEGER NOT NULL, `canChat` INTEGER NOT NULL, `since` INTEGER NOT NULL, `createdTime` INTEGER, `datingStatus` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `matchingType` INTEGER NOT NULL, `expiredTime` INTEGER, PRIMARY KEY(`otherUserID`))");
                // Here id is the key but has no NOT NULL, which is why its validation entry uses
                // notNull false with key position 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER, `info` TEXT, `medias` TEXT, `membership` TEXT, `memberships` TEXT, `matchmaker` TEXT, `relationship` TEXT, `relationships` TEXT, `verifications` TEXT, `status` TEXT, `matchingStatus` INTEGER, `account` TEXT, `createdTime` INTEGER, `activeTime` INTEGER, `singles` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`id` INTEGER NOT NULL, `privacy` TEXT, `search` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `dating_status` (`otherUserID` INTEGER NOT NULL, `updated` INTEGER NOT NULL, PRIMARY KEY(`otherUserID`))");
                // team_accounts keys on id; age is NOT NULL, so a missing age has to be supplied
                // as a number before the row can be written.
                db.execSQL("CREATE TABLE IF NOT EXISTS `team_accounts` (`id` INTEGER NOT NULL, `name` TEXT, `age` INTEGER NOT NULL, `gender` TEXT, `image` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `receive_like_relation_2` (`otherUserId` INTEGER NOT NULL, `otherUser` TEXT, `updatedTime` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `isRemote` INTEGER NOT NULL, PRIMARY KEY(`otherUserId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `like_relation` (`otherUserId` INTEGER NOT NULL, `otherUser` TEXT, `updatedTime` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `isRemote` INTEGER NOT NULL, PRIMARY KEY(`otherUserId`))");
                // Apart from id, every column here may hold null, including unRead, unlike the NOT
                // NULL unRead columns of notification and the two like tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `group_notify` (`id` INTEGER NOT NULL, `postId` INTEGER, `headImage` TEXT, `userId` INTEGER, `notifyUserInfo` TEXT, `toId` INTEGER, `toUserInfo` TEXT, `notifyType` INTEGER, `content` TEXT, `createdTime` INTEGER, `unRead` INTEGER, `commentId` INTEGER, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER NOT NULL, `notifyType` INTEGER NOT NULL, `createdTime` INTEGER, `groupNotify` TEXT, `note` TEXT, `unRead` INTEGER NOT NULL, `disable` INTEGER NOT NULL, `impression` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `replied` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The master table holds the identity hash that RoomOpenHelper reads back on later
                // opens to confirm the file matches this schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE rewrites the row with the same id instead of adding another,
                // so repeated creation keeps exactly one stored hash.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f87b178d79ca82db476089efcb52d8a2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `messages`");
                db.execSQL("DROP TABLE IF EXISTS `conversations`");
                db.execSQL("DROP TABLE IF EXISTS `matchs`");
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `setting`");
                db.execSQL("DROP TABLE IF EXISTS `dating_status`");
                db.execSQL("DROP TABLE IF EXISTS `team_accounts`");
                db.execSQL("DROP TABLE IF EXISTS `receive_like_relation_2`");
                db.execSQL("DROP TABLE IF EXISTS `like_relation`");
                db.execSQL("DROP TABLE IF EXISTS `group_notify`");
                db.execSQL("DROP TABLE IF EXISTS `notification`");
                // mCallbacks is null when no callback was added while building the database, so
                // the null check avoids a NullPointerException. The indexed loop reads the size
                // once and calls each callback in list order; each is told its data was discarded.
                if (XDb_Impl.this.mCallbacks != null) {
                    int size = XDb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        XDb_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (XDb_Impl.this.mCallbacks != null) {
                    int size = XDb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        XDb_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is stored first, and internalInitInvalidationTracker is then given the
                // open connection to set up change tracking. Callbacks run last, so any query they
                // issue already finds the database stored and the tracker ready.
                XDb_Impl.this.mDatabase = db;
                XDb_Impl.this.internalInitInvalidationTracker(db);
                if (XDb_Impl.this.mCallbacks != null) {
                    int size = XDb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        XDb_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The map capacity equals the column count, 24 for messages, so filling it never
                // forces a resize.
                HashMap<String, TableInfo.Column> messagesColumns = new HashMap<>(24);
                // clientID is NOT NULL and has key position 1, mirroring PRIMARY KEY(`clientID`);
                // id just below is NOT NULL with position 0 because it is not in the key.
                messagesColumns.put("clientID", new TableInfo.Column("clientID", "TEXT", true, 1, null, 1));
                messagesColumns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
                messagesColumns.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0, null, 1));
                messagesColumns.put("receiverID", new TableInfo.Column("receiverID", "INTEGER", false, 0, null, 1));
                messagesColumns.put("senderID", new TableInfo.Column("senderID", "INTEGER", false, 0, null, 1));
                messagesColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                messagesColumns.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                messagesColumns.put("audio", new TableInfo.Column("audio", "TEXT", false, 0, null, 1));
                messagesColumns.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                messagesColumns.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, 1));
                messagesColumns.put("sensitive", new TableInfo.Column("sensitive", "TEXT", false, 0, null, 1));
                messagesColumns.put("userCard", new TableInfo.Column("userCard", "TEXT", false, 0, null, 1));
                messagesColumns.put("promotion", new TableInfo.Column("promotion", "TEXT", false, 0, null, 1));
                messagesColumns.put("mmPromotion", new TableInfo.Column("mmPromotion", "TEXT", false, 0, null, 1));
                messagesColumns.put("datingRemind", new TableInfo.Column("datingRemind", "TEXT", false, 0, null, 1));
                messagesColumns.put("payReceipt", new TableInfo.Column("payReceipt", "TEXT", false, 0, null, 1));
                messagesColumns.put("flower", new TableInfo.Column("flower", "TEXT", false, 0, null, 1));
                messagesColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                messagesColumns.put("played", new TableInfo.Column("played", "INTEGER", true, 0, null, 1));
                messagesColumns.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, 1));
                messagesColumns.put("datingCard", new TableInfo.Column("datingCard", "TEXT", false, 0, null, 1));
                messagesColumns.put("isBeRead", new TableInfo.Column("isBeRead", "INTEGER", true, 0, null, 1));
                messagesColumns.put("reference", new TableInfo.Column("reference", "TEXT", false, 0, null, 1));
                messagesColumns.put("questionnaire", new TableInfo.Column("questionnaire", "TEXT", false, 0, null, 1));
                // The expected table has no foreign keys and no indices, and TableInfo compares
                // these along with the columns when it decides equality.
                TableInfo messagesInfo = new TableInfo("messages", messagesColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read queries the open connection for the table's real columns, keys
                // and indices, so this reflects the file as it stands after any migration.
                TableInfo messagesExisting = TableInfo.read(db, "messages");
                // On a mismatch the text names the table and the entity class mapped to it, then
                // prints the expected and found layouts, so the column that differs can be read
                // straight from the failure.
                if (!messagesInfo.equals(messagesExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "messages(com.weltelor.x.message.data.Message).\n Expected:\n" + messagesInfo + "\n Found:\n" + messagesExisting);
                }
                // Only latestMessage and expiredTime are nullable here; every flag and counter
                // column, such as isTopping or receiveFlowerCount, is expected to be NOT NULL.
                HashMap<String, TableInfo.Column> conversationsColumns = new HashMap<>(12);
                conversationsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                conversationsColumns.put("latestMessage", new TableInfo.Column("latestMessage", "TEXT", false, 0, null, 1));
                conversationsColumns.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("updateTimeStamp", new TableInfo.Column("updateTimeStamp", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("hasToConfirmDating", new TableInfo.Column("hasToConfirmDating", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("matchingType", new TableInfo.Column("matchingType", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("isTopping", new TableInfo.Column("isTopping", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("isPopWindowOpen", new TableInfo.Column("isPopWindowOpen", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("isVip", new TableInfo.Column("isVip", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("receiveFlowerCount", new TableInfo.Column("receiveFlowerCount", "INTEGER", true, 0, null, 1));
                conversationsColumns.put("expiredTime", new TableInfo.Column("expiredTime", "INTEGER", false, 0, null, 1));
                TableInfo conversationsInfo = new TableInfo("conversations", conversationsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo conversationsExisting = TableInfo.read(db, "conversations");
                if (!conversationsInfo.equals(conversationsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "conversations(com.weltelor.x.message.data.Conversation).\n Expected:\n" + conversationsInfo + "\n Found:\n" + conversationsExisting);
                }
                // id is NOT NULL with key position 0, while otherUserID holds position 1, matching
                // PRIMARY KEY(`otherUserID`) in the CREATE statement.
                HashMap<String, TableInfo.Column> matchsColumns = new HashMap<>(12);
                matchsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                matchsColumns.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, null, 1));
                matchsColumns.put("otherUserID", new TableInfo.Column("otherUserID", "INTEGER", true, 1, null, 1));
                matchsColumns.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, 1));
                matchsColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                matchsColumns.put("canChat", new TableInfo.Column("canChat", "INTEGER", true, 0, null, 1));
                matchsColumns.put("since", new TableInfo.Column("since", "INTEGER", true, 0, null, 1));
                matchsColumns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
                matchsColumns.put("datingStatus", new TableInfo.Column("datingStatus", "INTEGER", true, 0, null, 1));
                matchsColumns.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, 1));
                matchsColumns.put("matchingType", new TableInfo.Column("matchingType", "INTEGER", true, 0, null, 1));
                matchsColumns.put("expiredTime", new TableInfo.Column("expiredTime", "INTEGER", false, 0, null, 1));
                TableInfo matchsInfo = new TableInfo("matchs", matchsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo matchsExisting = TableInfo.read(db, "matchs");
                if (!matchsInfo.equals(matchsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "matchs(com.weltelor.x.message.data.Match).\n Expected:\n" + matchsInfo + "\n Found:\n" + matchsExisting);
                }
                // user is the only table whose key column allows null, so this entry pairs notNull
                // false with key position 1; changing either value would make validation fail
                // against the table created above.
                HashMap<String, TableInfo.Column> userColumns = new HashMap<>(15);
                userColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                userColumns.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, 1));
                userColumns.put("medias", new TableInfo.Column("medias", "TEXT", false, 0, null, 1));
                userColumns.put("membership", new TableInfo.Column("membership", "TEXT", false, 0, null, 1));
                userColumns.put("memberships", new TableInfo.Column("memberships", "TEXT", false, 0, null, 1));
                userColumns.put("matchmaker", new TableInfo.Column("matchmaker", "TEXT", false, 0, null, 1));
                userColumns.put("relationship", new TableInfo.Column("relationship", "TEXT", false, 0, null, 1));
                userColumns.put("relationships", new TableInfo.Column("relationships", "TEXT", false, 0, null, 1));
                userColumns.put("verifications", new TableInfo.Column("verifications", "TEXT", false, 0, null, 1));
                userColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                userColumns.put("matchingStatus", new TableInfo.Column("matchingStatus", "INTEGER", false, 0, null, 1));
                userColumns.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, 1));
                userColumns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
                userColumns.put("activeTime", new TableInfo.Column("activeTime", "INTEGER", false, 0, null, 1));
                userColumns.put("singles", new TableInfo.Column("singles", "TEXT", false, 0, null, 1));
                TableInfo userInfo = new TableInfo("user", userColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo userExisting = TableInfo.read(db, "user");
                if (!userInfo.equals(userExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "user(com.weltelor.x.db.user.User).\n Expected:\n" + userInfo + "\n Found:\n" + userExisting);
                }
                // setting has one key column and two nullable text columns.
                HashMap<String, TableInfo.Column> settingColumns = new HashMap<>(3);
                settingColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                settingColumns.put("privacy", new TableInfo.Column("privacy", "TEXT", false, 0, null, 1));
                settingColumns.put("search", new TableInfo.Column("search", "TEXT", false, 0, null, 1));
                TableInfo settingInfo = new TableInfo("setting", settingColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo settingExisting = TableInfo.read(db, "setting");
                if (!settingInfo.equals(settingExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "setting(com.weltelor.x.db.setting.Setting).\n Expected:\n" + settingInfo + "\n Found:\n" + settingExisting);
                }
                // dating_status has two columns: the key otherUserID and the NOT NULL updated
                // value.
                HashMap<String, TableInfo.Column> datingStatusColumns = new HashMap<>(2);
                datingStatusColumns.put("otherUserID", new TableInfo.Column("otherUserID", "INTEGER", true, 1, null, 1));
                datingStatusColumns.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                TableInfo datingStatusInfo = new TableInfo("dating_status", datingStatusColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo datingStatusExisting = TableInfo.read(db, "dating_status");
                if (!datingStatusInfo.equals(datingStatusExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "dating_status(com.weltelor.x.dating.data.DatingStatusEntity).\n Expected:\n" + datingStatusInfo + "\n Found:\n" + datingStatusExisting);
                }
                HashMap<String, TableInfo.Column> teamAccountsColumns = new HashMap<>(5);
                teamAccountsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                teamAccountsColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                teamAccountsColumns.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, 1));
                teamAccountsColumns.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, 1));
                teamAccountsColumns.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                TableInfo teamAccountsInfo = new TableInfo("team_accounts", teamAccountsColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo teamAccountsExisting = TableInfo.read(db, "team_accounts");
                if (!teamAccountsInfo.equals(teamAccountsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "team_accounts(com.weltelor.x.dating.data.TeamAccount).\n Expected:\n" + teamAccountsInfo + "\n Found:\n" + teamAccountsExisting);
                }
                // The table string here is receive_like_relation_2, and that exact string must
                // match the CREATE, DROP, DELETE and tracker entries; the map's variable name
                // takes no part in the comparison.
                HashMap<String, TableInfo.Column> receiveLikeRelationColumns = new HashMap<>(5);
                receiveLikeRelationColumns.put("otherUserId", new TableInfo.Column("otherUserId", "INTEGER", true, 1, null, 1));
                receiveLikeRelationColumns.put("otherUser", new TableInfo.Column("otherUser", "TEXT", false, 0, null, 1));
                receiveLikeRelationColumns.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, 1));
                receiveLikeRelationColumns.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, 1));
                receiveLikeRelationColumns.put("isRemote", new TableInfo.Column("isRemote", "INTEGER", true, 0, null, 1));
                TableInfo receiveLikeRelationInfo = new TableInfo("receive_like_relation_2", receiveLikeRelationColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo receiveLikeRelationExisting = TableInfo.read(db, "receive_like_relation_2");
                if (!receiveLikeRelationInfo.equals(receiveLikeRelationExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "receive_like_relation_2(com.weltelor.x.like.data.ReceiveLikeRelationship).\n Expected:\n" + receiveLikeRelationInfo + "\n Found:\n" + receiveLikeRelationExisting);
                }
                // like_relation has the same five columns as receive_like_relation_2 but is
                // validated on its own against a different entity class, so changing one table's
                // layout does not change the other's.
                HashMap<String, TableInfo.Column> likeRelationColumns = new HashMap<>(5);
                likeRelationColumns.put("otherUserId", new TableInfo.Column("otherUserId", "INTEGER", true, 1, null, 1));
                likeRelationColumns.put("otherUser", new TableInfo.Column("otherUser", "TEXT", false, 0, null, 1));
                likeRelationColumns.put("updatedTime", new TableInfo.Column("updatedTime", "INTEGER", true, 0, null, 1));
                likeRelationColumns.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, 1));
                likeRelationColumns.put("isRemote", new TableInfo.Column("isRemote", "INTEGER", true, 0, null, 1));
                TableInfo likeRelationInfo = new TableInfo("like_relation", likeRelationColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo likeRelationExisting = TableInfo.read(db, "like_relation");
                if (!likeRelationInfo.equals(likeRelationExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "like_relation(com.weltelor.x.like.data.LikeRelationship).\n Expected:\n" + likeRelationInfo + "\n Found:\n" + likeRelationExisting);
                }
                HashMap<String, TableInfo.Column> groupNotifyColumns = new HashMap<>(12);
                groupNotifyColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                groupNotifyColumns.put("postId", new TableInfo.Column("postId", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("headImage", new TableInfo.Column("headImage", "TEXT", false, 0, null, 1));
                groupNotifyColumns.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("notifyUserInfo", new TableInfo.Column("notifyUserInfo", "TEXT", false, 0, null, 1));
                groupNotifyColumns.put("toId", new TableInfo.Column("toId", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("toUserInfo", new TableInfo.Column("toUserInfo", "TEXT", false, 0, null, 1));
                groupNotifyColumns.put("notifyType", new TableInfo.Column("notifyType", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                groupNotifyColumns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("unRead", new TableInfo.Column("unRead", "INTEGER", false, 0, null, 1));
                groupNotifyColumns.put("commentId", new TableInfo.Column("commentId", "INTEGER", false, 0, null, 1));
                TableInfo groupNotifyInfo = new TableInfo("group_notify", groupNotifyColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo groupNotifyExisting = TableInfo.read(db, "group_notify");
                if (!groupNotifyInfo.equals(groupNotifyExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "group_notify(com.weltelor.x.group.data.GroupNotify).\n Expected:\n" + groupNotifyInfo + "\n Found:\n" + groupNotifyExisting);
                }
                // In notification every column except createdTime, groupNotify and note is NOT
                // NULL, including the key id and userId.
                HashMap<String, TableInfo.Column> notificationColumns = new HashMap<>(10);
                notificationColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                notificationColumns.put("notifyType", new TableInfo.Column("notifyType", "INTEGER", true, 0, null, 1));
                notificationColumns.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
                notificationColumns.put("groupNotify", new TableInfo.Column("groupNotify", "TEXT", false, 0, null, 1));
                notificationColumns.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                notificationColumns.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, 1));
                notificationColumns.put("disable", new TableInfo.Column("disable", "INTEGER", true, 0, null, 1));
                notificationColumns.put("impression", new TableInfo.Column("impression", "INTEGER", true, 0, null, 1));
                notificationColumns.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
                notificationColumns.put("replied", new TableInfo.Column("replied", "INTEGER", true, 0, null, 1));
                TableInfo notificationInfo = new TableInfo("notification", notificationColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo notificationExisting = TableInfo.read(db, "notification");
                if (!notificationInfo.equals(notificationExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "notification(com.weltelor.x.notification.data.Notification).\n Expected:\n" + notificationInfo + "\n Found:\n" + notificationExisting);
                }
                // Reached only when every one of the eleven tables matched; a true result with no
                // message lets the open carry on to onOpen.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "f87b178d79ca82db476089efcb52d8a2", "cacaaad3142730728de98987eed20f2a");
        // The configuration's context and database name and the callback built above are packed
        // into the low-level helper configuration.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openCallback);
        // The factory chosen on the Room builder creates the real helper, so every later open goes
        // through openCallback for creation, migration and validation.
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "messages", "conversations", "matchs", "user", "setting", "dating_status", "team_accounts", "receive_like_relation_2", "like_relation", "group_notify", "notification");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // The writable database is fetched before the transaction begins, so the same handle is
        // used for the deletes, the checkpoint and VACUUM.
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Because the transaction starts through the database class rather than directly on
            // db, the invalidation tracker takes part in it and can tell observers that the
            // emptied tables changed.
            super.beginTransaction();
            // All eleven DELETEs run inside one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every table back, so
            // the tables are emptied together or not at all.
            db.execSQL("DELETE FROM `messages`");
            db.execSQL("DELETE FROM `conversations`");
            db.execSQL("DELETE FROM `matchs`");
            db.execSQL("DELETE FROM `user`");
            db.execSQL("DELETE FROM `setting`");
            db.execSQL("DELETE FROM `dating_status`");
            db.execSQL("DELETE FROM `team_accounts`");
            db.execSQL("DELETE FROM `receive_like_relation_2`");
            db.execSQL("DELETE FROM `like_relation`");
            db.execSQL("DELETE FROM `group_notify`");
            db.execSQL("DELETE FROM `notification`");
            super.setTransactionSuccessful();
        } finally {
            // Runs whether the deletes succeeded or failed, and commits only when
            // setTransactionSuccessful was reached.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages back into the main database file; the
            // returned cursor is closed at once because only the side effect is needed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction. If the caller already held an outer
            // transaction, beginTransaction nested inside it and endTransaction left it open, so
            // VACUUM is skipped. Otherwise VACUUM rebuilds the file to give back the space freed
            // by the deleted rows.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MessageDao getMessageDao() {
        // The local copy is taken while the lock is held, so the value returned is the one this
        // call either saw or created.
        MessageDao messageDao;
        if (this._messageDao != null) {
            return this._messageDao;
        }
        synchronized (this) {
            if (this._messageDao == null) {
                this._messageDao = new MessageDaoImpl(this);
            }
            messageDao = this._messageDao;
        }
        return messageDao;
    }

    @Override
    public ConversationDao getConversationDao() {
        ConversationDao conversationDao;
        if (this._conversationDao != null) {
            return this._conversationDao;
        }
        synchronized (this) {
            if (this._conversationDao == null) {
                this._conversationDao = new ConversationDaoImpl(this);
            }
            conversationDao = this._conversationDao;
        }
        return conversationDao;
    }

    @Override
    public MatchDao getMatchDao() {
        MatchDao matchDao;
        if (this._matchDao != null) {
            return this._matchDao;
        }
        synchronized (this) {
            if (this._matchDao == null) {
                this._matchDao = new MatchDaoImpl(this);
            }
            matchDao = this._matchDao;
        }
        return matchDao;
    }

    @Override
    public UserDao getUserDao() {
        UserDao userDao;
        if (this._userDao != null) {
            return this._userDao;
        }
        synchronized (this) {
            if (this._userDao == null) {
                this._userDao = new UserDao_Impl(this);
            }
            userDao = this._userDao;
        }
        return userDao;
    }

    @Override
    public SettingDao getSettingDao() {
        SettingDao settingDao;
        if (this._settingDao != null) {
            return this._settingDao;
        }
        synchronized (this) {
            if (this._settingDao == null) {
                this._settingDao = new SettingDao_Impl(this);
            }
            settingDao = this._settingDao;
        }
        return settingDao;
    }

    @Override
    public DatingStatusDao getDatingStatusDao() {
        DatingStatusDao datingStatusDao;
        if (this._datingStatusDao != null) {
            return this._datingStatusDao;
        }
        synchronized (this) {
            if (this._datingStatusDao == null) {
                this._datingStatusDao = new DatingStatusDaoImpl(this);
            }
            datingStatusDao = this._datingStatusDao;
        }
        return datingStatusDao;
    }

    @Override
    public TeamAccountDao getTeamAccountDao() {
        TeamAccountDao teamAccountDao;
        if (this._teamAccountDao != null) {
            return this._teamAccountDao;
        }
        synchronized (this) {
            if (this._teamAccountDao == null) {
                this._teamAccountDao = new TeamAccountDaoImpl(this);
            }
            teamAccountDao = this._teamAccountDao;
        }
        return teamAccountDao;
    }

    @Override
    public ReceiveLikeRelationDao getReceiveLikeRelationshipDao() {
        ReceiveLikeRelationDao receiveLikeRelationDao;
        if (this._receiveLikeRelationDao != null) {
            return this._receiveLikeRelationDao;
        }
        synchronized (this) {
            if (this._receiveLikeRelationDao == null) {
                this._receiveLikeRelationDao = new ReceiveLikeDaoImpl(this);
            }
            receiveLikeRelationDao = this._receiveLikeRelationDao;
        }
        return receiveLikeRelationDao;
    }

    @Override
    public LikeRelationDao getLikeRelationshipDao() {
        LikeRelationDao likeRelationDao;
        if (this._likeRelationDao != null) {
            return this._likeRelationDao;
        }
        synchronized (this) {
            if (this._likeRelationDao == null) {
                this._likeRelationDao = new LikeRelationshipDaoImpl(this);
            }
            likeRelationDao = this._likeRelationDao;
        }
        return likeRelationDao;
    }

    @Override
    public GroupNotifyDao getGroupNotifyDao() {
        GroupNotifyDao groupNotifyDao;
        if (this._groupNotifyDao != null) {
            return this._groupNotifyDao;
        }
        synchronized (this) {
            if (this._groupNotifyDao == null) {
                this._groupNotifyDao = new GroupNotifyDao_Impl(this);
            }
            groupNotifyDao = this._groupNotifyDao;
        }
        return groupNotifyDao;
    }

    @Override
    public NotificationDao getNotificationDao() {
        NotificationDao notificationDao;
        if (this._notificationDao != null) {
            return this._notificationDao;
        }
        synchronized (this) {
            if (this._notificationDao == null) {
                this._notificationDao = new NotificationDaoImpl(this);
            }
            notificationDao = this._notificationDao;
        }
        return notificationDao;
    }
}
