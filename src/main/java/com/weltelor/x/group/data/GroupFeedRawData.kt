/*
 * One feed page: an until marker, a page size, and nullable group and feed lists.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class GroupFeedRawData(
    var until: String = "0", // 时间
    var pageSize: Int = 0, // 数量
    var groups: List<Group>? = null,
    var groupFeeds: List<GroupFeed>? = null
)
