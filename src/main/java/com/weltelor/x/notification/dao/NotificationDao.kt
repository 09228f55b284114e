package com.weltelor.x.notification.dao

import androidx.lifecycle.LiveData
import androidx.room.b_2
import androidx.room.s
import androidx.room.z
import com.weltelor.x.notification.data.Notification

@b_2
interface NotificationDao {
    @s(b = 1)
    fun insertAll(notifications: List<Notification>)

    @z(a = "SELECT * FROM notification WHERE disable = 0 ORDER BY createdTime DESC")
    fun getActiveNotifications(): LiveData<List<Notification>>

    @z(a = "SELECT COUNT(*) FROM notification WHERE (unRead = 1 AND disable = 0)")
    fun getUnreadCount(): LiveData<Long>

    /**
     * Null when the table is empty. runSync then keeps 0 as its starting id.
     */
    @z(a = "SELECT MAX(id) From notification")
    fun getMaxId(): Long?

    @z(a = "UPDATE notification set unRead = 0 WHERE unRead = 1")
    fun markAllRead()

    @z(a = "UPDATE notification set unRead = 0 WHERE id = :id")
    fun markReadById(id: Long)

    /**
     * Matches on userId, not id, so every notification from that user is marked replied.
     */
    @z(a = "UPDATE notification set replied = 1 WHERE userId = :otherUserId")
    fun markRepliedByUserId(otherUserId: Long)

    @z(a = "UPDATE notification set impression = 1 WHERE impression = 0")
    fun markAllImpressed()

    /**
     * Disabled rows are left out, as in getUnreadCount and getActiveNotifications.
     */
    @z(a = "SELECT COUNT(*) FROM notification WHERE (impression = 0 AND disable = 0)")
    fun getUnseenCount(): LiveData<Long>

    @z(a = "DELETE FROM notification WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Soft removal: the row stays in the table, so getMaxId still counts it and sync won't fetch
     * it again.
     */
    @z(a = "UPDATE notification set disable = 1 WHERE id = :id")
    fun disableById(id: Long)
}
