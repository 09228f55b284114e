/*
 * Request data holding a list of user ids; @Keep keeps it intact under code shrinking.
 */
package com.weltelor.x.like.data

import androidx.annotation.Keep

@Keep
data class SinglesSeeReq(
        var turnOverUids: List<Long>
)
