package com.weltelor.x.network.api.body

import androidx.annotation.Keep

/**
 * IDs default to Long.MIN_VALUE, relationType to 3, and isMatching to false.
 */
@Keep
data class PostRelationResp(
    //	int64
    //用户ID
    var userID: Long? = Long.MIN_VALUE,

    //int64
    //关系用户ID
    var otherUserID: Long? = Long.MIN_VALUE,

    //bool
    //是否匹配成功
    var isMatching: Boolean = false,

    //	int32
    var relationType: Int? = 3

)
