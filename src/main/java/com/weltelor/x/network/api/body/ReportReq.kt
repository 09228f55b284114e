/*
 * Report request: two Long ids, uploaded images, reason and type, each defaulting to null.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ReportReq(
    val informer: Long? = null,
    val reported: Long? = null,
    val pictures: List<UploadImageResp>? = null,
    val reason: String? = null,
    val type: Int? = null
)
