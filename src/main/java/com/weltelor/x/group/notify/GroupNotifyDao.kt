/*
 * Room queries over the group_notify table that let a sync loop find where it left off and store
 * pages, and let the UI observe rows newest first and clear the unread flag.
 */
package com.weltelor.x.group.notify

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltelor.x.group.data.GroupNotify

@Dao
interface GroupNotifyDao {

    /**
     * Null on an empty table.
     */
    @Query("SELECT MAX(id) From group_notify")
    fun getMaxId(): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(notifies: List<GroupNotify>)

    @Query("SELECT * FROM group_notify ORDER BY createdTime DESC")
    fun getAll(): androidx.lifecycle.LiveData<List<GroupNotify>>

    @Query("SELECT COUNT(*) FROM group_notify WHERE (unRead = 1)")
    fun countUnread(): LiveData<Long>

    @Query("UPDATE group_notify set unRead = 0 WHERE unRead = 1")
    fun markAllAsRead()
}
