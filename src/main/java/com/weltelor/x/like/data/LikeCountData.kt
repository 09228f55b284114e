/*
 * Wraps an optional string-and-count pair that stays null unless set.
 */
package com.weltelor.x.like.data

import androidx.annotation.Keep

@Keep
data class LikeCountData(var likeCount: Pair<String, Int>? = null)
