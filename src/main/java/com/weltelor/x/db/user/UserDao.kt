/*
 * Room-backed access to the user table, where Room generates the implementation and every id-based
 * query matches on the id column.
 */
package com.weltelor.x.db.user

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {
    /**
     * Returns how many of the given rows were removed; users not present count as zero.
     */
    @Delete
    fun delete(vararg users: User): Int

    /**
     * An existing row with the same primary key is replaced, not rejected; the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User): Long

    @Query("SELECT * FROM user WHERE id = :userId")
    fun getUserById(userId: Long): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<User>): List<Long>

    @Update
    fun update(user: User): Int

    /**
     * The LiveData re-queries and emits again whenever the user table changes.
     */
    @Query("SELECT * FROM user WHERE id = :userId")
    fun observeUserById(userId: Long): LiveData<User>

    /**
     * Returns the number of deleted rows, so 0 means no user had that id.
     */
    @Query("DELETE FROM user WHERE id = :userId")
    fun deleteUserById(userId: Long) : Int
}
