/*
 * Wraps a non-null list of UploadImageResp entries under the media field.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class Data(
    val media: List<UploadImageResp>
)
