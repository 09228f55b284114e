package com.weltelor.x.message.dao

import androidx.lifecycle.LiveData
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Dao
import com.weltelor.x.message.data.Message
import java.util.Date

@Dao
interface MessageDao {
    /**
     * Returns the row IDs in list order; REPLACE deletes any conflicting row before inserting the
     * new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<Message>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: Message)

    /**
     * Both directions are matched, so swapping userID1 and userID2 gives the same thread.
     */
    @Query("SELECT * FROM messages WHERE (senderID = :userID1 AND receiverID = :userID2) OR (senderID = :userID2 AND receiverID = :userID1) ORDER BY createdTime ASC")
    fun observeMessages(userID1: Long, userID2: Long): LiveData<List<Message>>

    /**
     * Takes the highest id among messages not sent by me, plus messages of the three listed
     * msgType values from any sender; returns null when nothing matches.
     */
    @Query("SELECT MAX(id) From messages WHERE senderID != :me OR msgType = 'selfMessage' OR msgType = 'toMeMyVoice' OR msgType = 'toOtherMyVoice'")
    fun getLastMessageId(me: Long): Long?

    @Query("SELECT MAX(createdTime) From messages")
    fun getLastMessageTime(): Date?

    @Update
    fun updateMessage(message: Message)

    @Delete
    fun deleteMessage(messages: Message,)

    /**
     * Deletes all messages exchanged between the two users.
     */
    @Query("DELETE FROM messages WHERE (senderID = :userID1 AND receiverID = :userID2) OR (senderID = :userID2 AND receiverID = :userID1)")
    fun deleteMessages(userID1: Long, userID2: Long)

    /**
     * This is a blocking read that returns an empty list when no row has status 2.
     */
    @Query("SELECT * FROM messages WHERE (status = 2)")
    fun getPendingMessages(): List<Message>

    /**
     * Only messages from me to the other user with createdTime at or before lastReadTime are
     * flagged; later ones stay unread.
     */
    @Query("UPDATE messages set isBeRead = 1 WHERE senderID = :meUserId AND receiverID = :otherUserId AND createdTime <= :lastReadTime")
    fun markMessagesRead(meUserId: Long, otherUserId: Long, lastReadTime: Date)
}
