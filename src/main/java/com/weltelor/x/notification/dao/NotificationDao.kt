/*
 * Room DAO for the notification table: bulk insert, LiveData reads that leave out disabled rows,
 * and in-place flag updates for unread, replied, impression and disable.
 */
package com.weltelor.x.notification.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltelor.x.notification.data.Notification

@Dao
interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(notifications: List<Notification>)

    /**
     * Disabled rows stay stored but never show here; the newest createdTime comes first.
     */
    @Query("SELECT * FROM notification WHERE disable = 0 ORDER BY createdTime DESC")
    fun getActiveNotifications(): LiveData<List<Notification>>

    @Query("SELECT COUNT(*) FROM notification WHERE (unRead = 1 AND disable = 0)")
    fun getUnreadCount(): LiveData<Long>

    /**
     * Returns null on an empty table, and the sync then starts from 0.
     */
    @Query("SELECT MAX(id) From notification")
    fun getMaxId(): Long?

    @Query("UPDATE notification set unRead = 0 WHERE unRead = 1")
    fun markAllRead()

    @Query("UPDATE notification set unRead = 0 WHERE id = :id")
    fun markReadById(id: Long)

    /**
     * Matches on userId, not the notification id, so every row from that user is marked.
     */
    @Query("UPDATE notification set replied = 1 WHERE userId = :otherUserId")
    fun markRepliedByUserId(otherUserId: Long)

    /**
     * Also marks disabled rows, so afterwards getUnseenCount reports 0.
     */
    @Query("UPDATE notification set impression = 1 WHERE impression = 0")
    fun markAllImpressed()

    @Query("SELECT COUNT(*) FROM notification WHERE (impression = 0 AND disable = 0)")
    fun getUnseenCount(): LiveData<Long>

    /**
     * Removes the row outright, while disableById keeps it and only hides it from the active list
     * and both counts.
     */
    @Query("DELETE FROM notification WHERE id = :id")
    fun deleteById(id: Long)

    @Query("UPDATE notification set disable = 1 WHERE id = :id")
    fun disableById(id: Long)
}
