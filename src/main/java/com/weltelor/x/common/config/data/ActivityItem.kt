/*
 * Holds one activity entry with separate male and female content and a link.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

/**
 * open defaults to false, so an entry stays closed unless set.
 */
@Keep
data class ActivityItem(
    var open: Boolean = false,
    var name: String? = null,
    var maleContent: MMActivityContent? = null,
    var femaleContent: MMActivityContent? = null,
    var url: String? = null
)
