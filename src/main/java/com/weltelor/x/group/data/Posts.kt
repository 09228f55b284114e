/*
 * Wraps a list of Long values in the pids field.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class Posts(
    var pids: List<Long>
)
