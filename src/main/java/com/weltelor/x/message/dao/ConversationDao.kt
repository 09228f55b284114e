/*
 * Gives Room access to the conversations table. It provides replacing inserts, LiveData queries
 * that re-emit when the table changes, blocking one-shot reads, and updates for pinning and
 * deleting. List queries sort by updateTimeStamp, newest first. Queries split rows by matchingType
 * and source, and several leave out the row whose id is -1001.
 */
package com.weltelor.x.message.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.weltelor.x.message.data.Conversation

@Dao
interface ConversationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConversation(conversations: Conversation)

    /**
     * A matchingType 2 row with source 5 is left out here and returned by
     * observeMatchedConversations instead, so the two lists never share a row; a matchingType 2
     * row with a NULL source matches neither.
     */
    @Query("SELECT * FROM conversations WHERE (matchingType = 0 OR matchingType = 1 OR (matchingType = 2 AND source != 5)) ORDER BY updateTimeStamp DESC")
    fun observeConversations(): LiveData<List<Conversation>>

    /**
     * SUM over no rows is NULL in SQL, so an empty result emits null despite the Long type.
     */
    @Query("SELECT SUM(unread) from conversations WHERE id != -1001")
    fun observeUnreadExcludingSystem(): LiveData<Long>

    @Query("SELECT * FROM conversations WHERE id != -1001 ORDER BY updateTimeStamp DESC")
    fun observeVisibleConversations(): LiveData<List<Conversation>>

    /**
     * This is a blocking read that returns null when the table is empty; Room rejects it on the
     * main thread unless main-thread queries are allowed.
     */
    @Query("SELECT SUM(unread) from conversations")
    fun getTotalUnread(): Int?

    @Query("SELECT SUM(unread) from conversations")
    fun observeTotalUnread(): LiveData<Long>

    @Query("SELECT * FROM conversations WHERE matchingType = 2 AND source = 5 ORDER BY updateTimeStamp DESC")
    fun observeMatchedConversations(): LiveData<List<Conversation>>

    @Query("SELECT SUM(unread) from conversations WHERE matchingType = 2 AND source = 5")
    fun observeMatchedUnread(): LiveData<Long>


    @Query("SELECT * FROM conversations WHERE id = :id")
    fun getConversation(id: Long): Conversation?

    @Query("SELECT * FROM conversations WHERE id = :id")
    fun observeConversation(id: Long): LiveData<Conversation>

    @Update
    fun updateConversation(conversation: Conversation)

    /**
     * An id that is not in the table updates nothing and raises no error.
     */
    @Query("UPDATE conversations set isTopping = 0 WHERE id = :id")
    fun unpinConversation(id: Long)

    @Query("UPDATE conversations set isTopping = 1 WHERE id = :id")
    fun pinConversation(id: Long)

    @Query("DELETE FROM conversations WHERE id = :otherUserID")
    fun deleteConversation(otherUserID: Long)
}
