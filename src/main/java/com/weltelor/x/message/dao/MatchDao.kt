/*
 * Gives Room access to the matchs table, which is looked up by otherUserID. It provides replacing
 * inserts, single reads, an unread count, a paged list and the newest since value. markAllRead
 * clears every unread flag in one statement, and observeUnreadCount then emits the new count.
 */
package com.weltelor.x.message.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltelor.x.message.data.Match

@Dao
interface MatchDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMatch(matches: Match)

    @Query("SELECT * FROM matchs WHERE otherUserID = :otherUserID")
    fun observeMatch(otherUserID: Long): LiveData<Match>

    @Query("SELECT * FROM matchs WHERE otherUserID = :otherUserID")
    fun getMatch(otherUserID: Long): Match?

    @Query("SELECT COUNT(*) FROM matchs WHERE unRead = 1")
    fun observeUnreadCount(): LiveData<Long>

    @Query("UPDATE matchs set unRead = 0 WHERE unRead = 1")
    fun markAllRead()

    /**
     * Room builds a paged source here, and the loaded pages are invalidated and reloaded when
     * matchs changes.
     */
    @Query("SELECT * FROM matchs ORDER BY since DESC")
    fun getMatchesFactory(): DataSource.Factory<Int, Match>

    @Query("DELETE FROM matchs WHERE otherUserID = :otherUserID")
    fun deleteMatch(otherUserID: Long)

    @Query("SELECT * FROM matchs")
    fun getAllMatches(): List<Match>

    /**
     * Returns null when the table is empty, because MAX over no rows is NULL.
     */
    @Query("SELECT MAX(since) From matchs")
    fun getLatestSince(): Long?
}
