/*
 * Room access to the team_accounts table. It offers a blocking read of all rows, a LiveData read
 * of one id that yields null while no such row exists, and a batch insert where a row with an
 * existing key replaces the old one.
 */
package com.weltelor.x.dating.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltelor.x.dating.data.TeamAccount

@Dao
interface TeamAccountDao {
    @Query("SELECT * FROM team_accounts")
    fun getAllTeamAccounts(): List<TeamAccount>

    @Query("SELECT * FROM team_accounts WHERE id = :id")
    fun getTeamAccountById(id: Long): LiveData<TeamAccount>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTeamAccounts(accounts: List<TeamAccount>)
}
