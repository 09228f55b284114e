/*
 * Room access to the dating_status table, where updated = 1 marks the rows that the list and count
 * queries report. Inserts replace rows with the same key. Both LiveData queries re-emit when the
 * table changes, and resetUpdatedStatus clears every flag in one statement.
 */
package com.weltelor.x.dating.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltelor.x.dating.data.DatingStatusEntity

/**
 * @desc : 见面状态
 */
@Dao
interface DatingStatusDao {
    @Query("SELECT * FROM dating_status WHERE updated = 1")
    fun getUpdatedStatuses(): LiveData<List<DatingStatusEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatus(status: DatingStatusEntity)

    @Query("UPDATE dating_status set updated = 0 WHERE updated = 1")
    fun resetUpdatedStatus()

    @Query("DELETE FROM dating_status WHERE otherUserID = :otherUserID")
    fun deleteByOtherUserId(otherUserID: Long)

    @Query("SELECT COUNT(*) FROM dating_status WHERE updated = 1")
    fun countUpdatedStatus():LiveData<Long>
}
