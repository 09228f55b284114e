/*
 * Link reply with non-null id and encID; linkType has a constructor default of 0.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class LinkResp(
    val id: Long,
    val encID: String,
    val linkType: Int = 0
)
