/*
 * Keeps the local group notification table in step with the server and hands its LiveData queries
 * to the UI. sync() and markRead() push their work to a background thread through AndroidUtils,
 * while reads return Room LiveData directly.
 */
package com.weltelor.x.group.post

import com.weltelor.x.db.XDb
import com.weltelor.x.group.api.GroupNotifyApi
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App

object GroupNotifyRepo {

    const val TAG = "GroupNotifyRepo"

    private val api by lazy {
        GroupNotifyApi.api
    }

    private val notifyDao get() = XDb.getDatabase(App.me).groupNotifyDao()

    fun sync() {
        AndroidUtils.runInBackground {
            syncNotifies()
        }
    }

    private fun syncNotifies() {

        // Fetches pages of 20 synchronously until a short page arrives or a request fails
        var result = Int.MAX_VALUE
        var maxId = 0L

        while (result >= 20) {
            // Each round resumes from the highest stored id, so after a full page of 20 the next
            // request starts past the rows just inserted; maxId stays 0 while the table is empty.
            maxId = notifyDao.getMaxId() ?: maxId
            api.listNotifies(20, maxId).blockingSubscribe({
                notifyDao.insertAll(it)
                result = it.size
            }, {
                result = 0
            })

        }

    }

    fun getNotifies() = notifyDao.getAll()

    fun getUnreadCount() = notifyDao.countUnread()

    fun markRead() {
        AndroidUtils.runInBackground {
            notifyDao.markAllAsRead()
        }
    }


    /** The number of unread group notifications. */
    val groupNotificationCount get() = getUnreadCount()
}
