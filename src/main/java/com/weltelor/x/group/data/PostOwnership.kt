/*
 * Checks whether a post or comment belongs to the signed-in account, and whether a post is
 * anonymous.
 */
package com.weltelor.x.group.data

import com.weltelor.x.repository.AccountRepository

/**
 * 判断是否为自己发的帖子
 */
fun Post?.isSelfPost(): Boolean {
    // A null post, user or id falls back to -1, so it matches only when getUserId also yields -1.
    return (this?.userInfo?.id ?: -1L) == AccountRepository.getUserId()
}

/**
 * 判断是否为匿名发帖的帖子
 */
fun Post?.isAnonymousPost(): Boolean {
    return this?.isAnon == true
}

/**
 * 是否为自己评论的
 */
fun CommentItem?.isSelfComment(): Boolean {
    return (this?.commentUserInfo?.id ?: -1L) == AccountRepository.getUserId()
}
