/*
 * Carries a comment's text and target user id, defaulting to empty and zero.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class PostCommentReq(
        var textContent : String ="",
        var toUserId :Long  =0
)
