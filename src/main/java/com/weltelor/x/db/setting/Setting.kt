/*
 * Room entity for the "setting" table, with one row per user id, that is also Parcelable. Privacy
 * and Search are stored through the two listed type converters.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.weltelor.x.data.converter.PrivacyConverter
import com.weltelor.x.data.converter.SearchConverter
import com.weltelor.x.repository.AccountRepository
import kotlinx.android.parcel.Parcelize

@TypeConverters(PrivacyConverter::class, SearchConverter::class)
@Keep
@Parcelize
@Entity(tableName = "setting")
data class Setting(@PrimaryKey var id: Long = AccountRepository.getUserId(), var privacy: Privacy? = null, var search: Search? = null) : Parcelable
