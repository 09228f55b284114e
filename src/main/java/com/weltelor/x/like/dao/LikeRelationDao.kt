/*
 * Room data-access interface for the like_relation table, which holds one LikeRelationship row per
 * otherUserId. Most reads keep only rows with otherUserID >= 0, while getPagedAll drops only -2,
 * so other negative ids (such as the default -1) still appear there. Results come back as plain
 * blocking values, as LiveData that Room re-emits when the table changes, or as paging factories.
 * Writes replace by primary key, delete, or update columns in place.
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
import com.weltelor.x.like.data.LikeRelationship

@Dao
@TypeConverters(UserConverter::class)
interface LikeRelationDao {
    /**
     * REPLACE overwrites an existing row with the same otherUserId completely, so unRead and
     * isRemote take the values passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(rel: LikeRelationship)

    /**
     * Matches rows by primary key and returns how many were removed; ids absent from the table add
     * nothing to the count.
     */
    @Delete
    fun deleteAll(rels: List<LikeRelationship>): Int

    /**
     * Returns at most limit ids, newest updatedTime first.
     */
    @Query("SELECT otherUserId FROM like_relation WHERE otherUserID >= 0 ORDER BY updatedTime DESC LIMIT :limit")
    fun getOtherUserIds(limit: Int): List<Long>

    @Query("SELECT * FROM like_relation WHERE otherUserID >= 0 ORDER BY updatedTime DESC")
    fun getLiveAll(): LiveData<List<LikeRelationship>>

    /**
     * Unlike getPagedRemote, this keeps negative ids other than -2, such as rows left at the
     * default -1.
     */
    @Query("SELECT * FROM like_relation WHERE otherUserID != -2 ORDER BY updatedTime DESC")
    fun getPagedAll(): DataSource.Factory<Int, LikeRelationship>

    @Query("SELECT * FROM like_relation WHERE otherUserID >= 0 ORDER BY updatedTime DESC")
    fun getPagedRemote(): DataSource.Factory<Int, LikeRelationship>

    /**
     * Null when no row has isRemote set, because MAX over zero rows yields NULL.
     */
    @Query("SELECT MAX(updatedTime) From like_relation WHERE isRemote = 1")
    fun getLatestRemoteTime(): Long?

    @Query("SELECT COUNT(*) FROM like_relation WHERE otherUserID >= 0")
    fun getValidCountLive(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM like_relation WHERE otherUserID >= 0")
    fun getValidCount(): Int

    /**
     * Counts every row, negative ids included, so it can exceed getValidCount.
     */
    @Query("SELECT COUNT(*) FROM like_relation")
    fun getCount(): Int

    /**
     * Observers of getUnreadCountLive then re-emit 0.
     */
    @Query("UPDATE like_relation set unRead = 0 WHERE unRead = 1")
    fun markAllRead()

    @Query("SELECT COUNT(*) FROM like_relation WHERE unRead = 1")
    fun getUnreadCountLive(): LiveData<Long>

    @Query("SELECT * FROM like_relation WHERE otherUserID = :otherUserID")
    fun getByOtherUserId(otherUserID: Long): LikeRelationship?

    @Query("DELETE FROM like_relation WHERE otherUserID = :otherUserID")
    fun deleteByOtherUserId(otherUserID: Long)

    /**
     * Changes only the otherUser column, bound through UserConverter; no row is created if the id
     * is absent.
     */
    @Query("UPDATE like_relation set otherUser = :otherUser WHERE otherUserId = :otherUserID")
    fun updateOtherUser(otherUserID: Long, otherUser: User)

    @Query("SELECT * FROM like_relation WHERE otherUserID = :otherUserID")
    fun getLiveByOtherUserId(otherUserID: Long): LiveData<LikeRelationship?>

    /**
     * Unfiltered, oldest first: limit 10 returns the ten rows with the smallest updatedTime,
     * including any negative ids.
     */
    @Query("SELECT * FROM like_relation ORDER BY updatedTime ASC LIMIT :limit")
    fun getOldest(limit: Int): List<LikeRelationship>

    /**
     * Unfiltered and unordered.
     */
    @Query("SELECT * FROM like_relation")
    fun getAll(): List<LikeRelationship>
}
