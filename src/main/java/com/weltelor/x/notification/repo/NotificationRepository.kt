/*
 * Gives one access point for notifications: reads and flag updates pass straight to the Room DAO,
 * while syncIfEnabled pulls new notifications from the API on a background thread only when the
 * config flag is on. Fetched notes are also stored as messages through MessagesRepository. A
 * pending triple can be stored for other code to read.
 */
package com.weltelor.x.notification.repo

import androidx.lifecycle.LiveData
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.XDb
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.notification.api.NotificationApi
import com.weltelor.x.notification.dao.NotificationDao
import com.weltelor.x.notification.data.NoteMessage
import com.weltelor.x.notification.data.Notification
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object NotificationRepository {
    const val TAG = "NotificationRepo"

    private val api: NotificationApi.ApiService by lazy { NotificationApi.api }

    /**
     * A getter, so the database is looked up on each access and not held.
     */
    private val dao: NotificationDao
        get() = XDb.getDatabase(App.me).notificationDao

    /**
     * Only setPending writes this, and nothing here clears it.
     */
    var pending: Triple<Long, String, Int>? = null
        private set

    fun syncIfEnabled() {
        val isNotificationOpen2 = ConfigRepository.getInstance().isNotificationOpen2
        if (isNotificationOpen2) {
            AndroidUtils.runInBackground {
                runSync()
            }
        }
    }

    // Fetches pages of 100 after the newest stored id until a page comes back short or the request fails.
    private fun runSync() {
        var count = Int.MAX_VALUE
        var maxId = 0L
        // count starts at Int.MAX_VALUE so the loop runs at least once.
        while (count >= 100) {
            // Re-read for each page, so after a page is inserted the next request starts from its
            // highest id.
            val last = dao.getMaxId()
            if (last != null) {
                maxId = last
            }
            // blockingSubscribe keeps each page on this thread; an error sets count to 0 and ends
            // the loop.
            api.fetchNotifications(maxId, 100).blockingSubscribe(Consumer<List<Notification>> { notifications ->
                for (notification in notifications) {
                    // Only notes (plain and flower) are also saved as messages. Every fetched
                    // notification, of any type, is still inserted below.
                    if (notification.notifyType != Notification.TYPE_NOTE && notification.notifyType != Notification.TYPE_NOTE_FLOWER) {
                        continue
                    }
                    MessagesRepository.getInstance().saveNotificationMessagesWithSender(notification)
                }
                dao.insertAll(notifications)
                count = notifications.size
            }, Consumer<Throwable> { count = 0 })
        }
    }

    fun getNotifications(): LiveData<List<Notification>> = dao.getActiveNotifications()

    fun getUnreadCount(): LiveData<Long> = dao.getUnreadCount()

    fun getUnseenCount(): LiveData<Long> = dao.getUnseenCount()

    fun markAllRead() = dao.markAllRead()

    fun markAllImpressed() = dao.markAllImpressed()

    fun markRead(id: Long) = dao.markReadById(id)

    /**
     * The id is a user id, and every notification from that user is marked as replied.
     */
    fun markReplied(id: Long) {
        dao.markRepliedByUserId(id)
    }

    fun deleteNotification(id: Long) {
        dao.deleteById(id)
    }

    fun disableNotification(id: Long) {
        dao.disableById(id)
    }

    fun setPending(id: Long, comment: String, type: Int) {
        pending = Triple(id, comment, type)
    }

    fun sendNote(noteMessage: NoteMessage): Observable<Notification> = api.postNote(noteMessage)
}
