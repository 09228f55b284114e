/*
 * Lets Room keep a PayReceipt column as JSON text via JsonCodec, passing null through in both
 * directions.
 */
package com.weltelor.x.data.converter

import androidx.room.TypeConverter
import com.weltelor.x.data.PayReceipt
import com.weltelor.x.network.JsonCodec

class PayReceiptConverter {
    @TypeConverter
    fun fromJson(json: String?): PayReceipt? {
        json ?: return null
        return try {
            JsonCodec.get().fromJson(json, PayReceipt::class.java)
        } catch (e: Exception) {
            // A receipt string that cannot be parsed reads as null, not an exception.
            null
        }
    }

    @TypeConverter
    fun toJson(payReceipt: PayReceipt?): String? {
        if (payReceipt == null) return null
        return JsonCodec.get().toJson(payReceipt)
    }
}
