/*
 * One uploaded media item with all fields nullable; @Keep stops shrinking from removing it.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class UploadImageResp(
  val duration: Double?,
  val mediaType: String?,
  val name: String?,
  val size: List<Int>?,
  val url: String?
)
