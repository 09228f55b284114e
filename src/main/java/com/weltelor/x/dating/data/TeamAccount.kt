/*
 * Room row for a team account, keyed by id.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.weltelor.x.data.Image

@Keep
@Entity(tableName = "team_accounts")
data class TeamAccount(
    @PrimaryKey var id: Long = Long.MIN_VALUE,
    var name: String? = null,
    var age: Int = -1,
    var gender: String? = null,
    var image: Image? = null,
)
