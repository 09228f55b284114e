package com.weltelor.x.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.garvolia.common.android.animation.BaseApplication;
import com.weltelor.x.dating.dao.DatingStatusDao;
import com.weltelor.x.dating.dao.TeamAccountDao;
import com.weltelor.x.db.setting.SettingDao;
import com.weltelor.x.db.user.UserDao;
import com.weltelor.x.group.notify.GroupNotifyDao;
import com.weltelor.x.like.dao.LikeRelationDao;
import com.weltelor.x.like.dao.ReceiveLikeRelationDao;
import com.weltelor.x.message.dao.ConversationDao;
import com.weltelor.x.message.dao.MatchDao;
import com.weltelor.x.message.dao.MessageDao;
import com.weltelor.x.notification.dao.NotificationDao;

/**
 * The app's Room database (schema version 22, eleven tables). Its implementation is the
 * hand-written {@link XDb_Impl}, which Room finds by name; one instance serves the whole process.
 */
public abstract class XDb extends RoomDatabase {

    public static final String DATABASE_NAME = "weltelor_x.db";

    private static volatile XDb instance;

    /** The application the open instance was built for. */
    private static Context instanceContext;

    public abstract MessageDao getMessageDao();

    public abstract ConversationDao getConversationDao();

    public abstract MatchDao getMatchDao();

    public abstract UserDao getUserDao();

    public abstract SettingDao getSettingDao();

    public abstract DatingStatusDao getDatingStatusDao();

    public abstract TeamAccountDao getTeamAccountDao();

    /** Holds the likes the user received. */
    public abstract ReceiveLikeRelationDao getReceiveLikeRelationshipDao();

    /** Holds the likes the user gave. */
    public abstract LikeRelationDao getLikeRelationshipDao();

    public abstract GroupNotifyDao getGroupNotifyDao();

    public abstract NotificationDao getNotificationDao();

    public MessageDao messageDao() {
        return getMessageDao();
    }

    public ConversationDao conversationDao() {
        return getConversationDao();
    }

    public MatchDao matchDao() {
        return getMatchDao();
    }

    public SettingDao settingDao() {
        return getSettingDao();
    }

    public GroupNotifyDao groupNotifyDao() {
        return getGroupNotifyDao();
    }

    public static XDb getDatabase(Context context) {
        final Context appContext = context.getApplicationContext();
        XDb db = instance;
        if (db == null || instanceContext != appContext) {
            synchronized (XDb.class) {
                db = instance;
                if (db == null || instanceContext != appContext) {
                    if (db != null) {
                        db.close();
                    }
                    // No migrations exist: a file of another version is rebuilt empty, and the
                    // server refills it.
                    db = Room.databaseBuilder(appContext, XDb.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                    instance = db;
                    instanceContext = appContext;
                }
            }
        }
        return db;
    }

    public static XDb getInstance(Context context) {
        return getDatabase(context);
    }

    /**
     * Opens the database (again, if the running application is another than the one it was opened
     * for) once a login has been stored, so that the login's user can be written.
     */
    public static void initialize() {
        getDatabase(BaseApplication.instance);
    }
}
