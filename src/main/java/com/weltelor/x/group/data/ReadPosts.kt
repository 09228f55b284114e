/*
 * Wraps a list of Long values in the readPids field.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class ReadPosts(
    var readPids: List<Long>
)
