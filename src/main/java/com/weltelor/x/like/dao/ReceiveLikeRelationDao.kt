/*
 * Room data-access interface for the receive_like_relation_2 table, one ReceiveLikeRelationship
 * row per otherUserId. It uses the same id filters as the sent-like table: counts, recent lists
 * and getPagedValid keep otherUserID >= 0, while the three paged listings exclude only -2. Those
 * paged listings differ only in their SQL row cap of 11, 101 or none, and all sort newest first.
 * Insert replaces by primary key, and reads return blocking values, LiveData that Room refreshes
 * on table changes, or paging factories.
 */
package com.weltelor.x.like.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters
import com.weltelor.x.data.converter.UserConverter
import com.weltelor.x.db.user.User
import com.weltelor.x.like.data.ReceiveLikeRelationship

@Dao
@TypeConverters(UserConverter::class)
interface ReceiveLikeRelationDao {
    /**
     * An existing row with the same otherUserId is overwritten entirely, resetting unRead to the
     * value passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(rel: ReceiveLikeRelationship)

    /**
     * Returns the number of rows removed, matched by primary key.
     */
    @Delete
    fun deleteAll(rels: List<ReceiveLikeRelationship>): Int

    @Query("SELECT otherUserId FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC LIMIT :limit")
    fun getOtherUserIds(limit: Int): List<Long>

    /**
     * The LIMIT sits in the SQL, so paging never yields more than 11 items whatever page size is
     * used.
     */
    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC LIMIT 11")
    fun getPagedFirstPage(): DataSource.Factory<Int, ReceiveLikeRelationship>

    /**
     * Same as getPagedFirstPage but capped at 101 rows.
     */
    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC LIMIT 101")
    fun getPagedLimit101(): DataSource.Factory<Int, ReceiveLikeRelationship>

    /**
     * No cap, and rows left at the Long.MIN_VALUE default are listed because only -2 is excluded.
     */
    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID != -2 ORDER BY updatedTime DESC")
    fun getPagedAll(): DataSource.Factory<Int, ReceiveLikeRelationship>

    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC")
    fun getPagedValid(): DataSource.Factory<Int, ReceiveLikeRelationship>

    /**
     * Emits up to limit of the newest valid rows and re-emits when the table changes.
     */
    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID >=0 ORDER BY updatedTime DESC LIMIT :limit")
    fun getLiveRecent(limit: Int): LiveData<List<ReceiveLikeRelationship>>

    /**
     * Null when no row matches; the primary key allows at most one.
     */
    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID = :otherUserID")
    fun getByOtherUserId(otherUserID: Long): ReceiveLikeRelationship?

    @Query("SELECT * FROM receive_like_relation_2 WHERE otherUserID = :otherUserID")
    fun getLiveByOtherUserId(otherUserID: Long): LiveData<ReceiveLikeRelationship?>

    @Query("SELECT COUNT(*) FROM receive_like_relation_2 WHERE otherUserID >= 0")
    fun getValidCountLive(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM receive_like_relation_2 WHERE otherUserID >= 0")
    fun getValidCount(): Int

    /**
     * Counts all rows, negative ids included.
     */
    @Query("SELECT COUNT(*) FROM receive_like_relation_2")
    fun getCount(): Int

    @Query("UPDATE receive_like_relation_2 set unRead = 0 WHERE unRead = 1")
    fun markAllRead()

    @Query("SELECT COUNT(*) FROM receive_like_relation_2 WHERE unRead = 1")
    fun getUnreadCountLive(): LiveData<Long>

    /**
     * Null when no row has isRemote set.
     */
    @Query("SELECT MAX(updatedTime) From receive_like_relation_2 WHERE isRemote = 1")
    fun getLatestRemoteTime(): Long?

    @Query("DELETE FROM receive_like_relation_2 WHERE otherUserID = :otherUserID")
    fun deleteByOtherUserId(otherUserID: Long)

    /**
     * Changes only the otherUser column; a missing id updates nothing.
     */
    @Query("UPDATE receive_like_relation_2 set otherUser = :otherUser WHERE otherUserId = :otherUserID")
    fun updateOtherUser(otherUserID: Long, otherUser: User)

    /**
     * Unfiltered, so negative-id rows count toward limit.
     */
    @Query("SELECT * FROM receive_like_relation_2 ORDER BY updatedTime ASC LIMIT :limit")
    fun getOldest(limit: Int): List<ReceiveLikeRelationship>

    @Query("SELECT * FROM receive_like_relation_2")
    fun getAll(): List<ReceiveLikeRelationship>
}
