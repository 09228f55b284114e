/*
 * Carries a new group post's group, title, text, images, tag and activity ids.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep
import com.weltelor.x.data.Image

@Keep
data class PostGroupReq(
    var groupId : Long =0 ,

    var textContent: String ="",
    var title : String ="", //帖子主题
    var groupTagId : Long? =null,
    var groupActivityId : Long =0,
    var images : MutableList<Image> =ArrayList(),
    var isAnon : Int =0,
)
