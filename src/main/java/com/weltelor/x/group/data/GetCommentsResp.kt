/*
 * Wraps a mutable list of comment items in a single data object.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class GetCommentsResp(
    var comments: MutableList<CommentItem>
)
