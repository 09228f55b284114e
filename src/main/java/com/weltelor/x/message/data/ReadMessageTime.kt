/*
 * Records a latest time for a pair of user ids, with every field nullable.
 */
package com.weltelor.x.message.data

import androidx.annotation.Keep
import java.util.Date

@Keep
data class ReadMessageTime(
    var userId: Long? = null,
    var otherUserId: Long? = null,
    var latestTime: Date? = null
) {

}
