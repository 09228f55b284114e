/*
 * Holds a page of posts with post and thumbs-up totals; posts stays null unless set.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class PostData(
        var totalPostsNum : Int = 0,
        var totalThumbsUpNum : Int = 0,
        var until : String= "0",
        var pageSize : Int =0,
        var posts: MutableList<Post>? =null
)
