/*
 * An upload response wrapper whose first getter reads data.media on each access and gives no
 * fallback when it has no entries.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class UploadResp(
  val data: Data
) {
    val first: UploadImageResp
        get() {
            return data.let { it.media.first() }
        }
}
