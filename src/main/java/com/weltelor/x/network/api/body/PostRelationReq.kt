/*
 * Relation request body; the ID defaults are Long.MIN_VALUE, relationType defaults to 3 and from
 * to 0.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class PostRelationReq(
    //	int64
    //用户ID
    var userID: Long? = Long.MIN_VALUE,

    //int64
    //关系用户ID
    var otherUserID: Long? = Long.MIN_VALUE,

    //int32
    var relationType: Int? = 3,

    var from: Int = 0,
)
