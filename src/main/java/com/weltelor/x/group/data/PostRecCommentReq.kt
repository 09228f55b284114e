/*
 * Carries a reply comment: parent id, target ids and text.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep
import com.weltelor.x.repository.AccountRepository

@Keep
data class PostRecCommentReq (
    var parentId : Long =0,
    var userId : Long = AccountRepository.getUserId(),
    var textContent : String ="",
    var toId : Long =0,
    var toUserId : Long =0

)
