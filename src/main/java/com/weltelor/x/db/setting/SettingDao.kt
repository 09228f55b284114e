/*
 * Room access to the setting table by user id. Insert overwrites a row with the same id, update
 * and delete match rows by id, and lookup returns null when no row exists.
 */
package com.weltelor.x.db.setting

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(settings: Setting)

    @Update
    fun update(settings: Setting)

    @Delete
    fun delete(settings: Setting)

    @Query("SELECT * FROM setting WHERE id = :userId")
    fun findByUserId(userId: Long): Setting?
}
