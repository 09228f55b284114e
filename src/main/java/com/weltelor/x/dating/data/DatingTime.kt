/*
 * Holds confirmed and unconfirmed time ranges; either list may be null.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class DatingTime(
    val confirmed: List<TimeRange>? = null,
    val unconfirmed: List<TimeRange>? = null
)
