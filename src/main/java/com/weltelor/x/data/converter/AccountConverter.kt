/*
 * Lets Room keep an Account column as JSON text via JsonCodec, mapping null to null in both
 * directions.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.db.user.Account
import com.weltelor.x.network.JsonCodec

class AccountConverter {
    @TypeConverter
    fun fromJson(json: String?): Account? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, Account::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toJson(account: Account?): String? {
        if (account == null) return null
        return JsonCodec.get().toJson(account)
    }
}
