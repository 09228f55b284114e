/*
 * Request with optional user ID, content text, numeric type and a list of uploaded pictures.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class FeedbackReq(
    val userID: Long? = null,
    val pictures: List<UploadImageResp>? = null,
    val content: String? = null,
    val type: Int? = null
)
