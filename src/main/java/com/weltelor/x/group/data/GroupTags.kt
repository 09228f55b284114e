/*
 * Wraps a tag list that stays null unless one is supplied.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class GroupTags(val tags: List<GroupTag>? = null)
