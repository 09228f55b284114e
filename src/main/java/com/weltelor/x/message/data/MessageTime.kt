/*
 * Wraps one nullable latest time, with a toString in the usual data-class form.
 */
package com.weltelor.x.message.data

import androidx.annotation.Keep
import java.util.Date

@Keep
data class MessageTime(var latestTime: Date? = null) {

    override fun toString(): String {
        return "MessageTime(latestTime=$latestTime)"
    }
}
