/*
 * Dialog content: an id, an optional image and a link url.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

import com.weltelor.x.data.Image

@Keep
data class OperationsDialogData(
    var id: Int = -1,
    var image: Image? = null,
    var url: String = ""
)
