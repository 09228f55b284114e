package com.weltelor.x.like.repository

import androidx.lifecycle.LiveData
import com.weltelor.x.db.user.User
import com.weltelor.x.like.relationship.RelationshipRepository

/**
 * The like store as the profile and recommend screens name it: the received and sent likes kept
 * by RelationshipRepository, under the names those callers use.
 */
object LikeRepository {

    /** Count of received likes not yet seen. */
    val unreadReceivedLikeCount: LiveData<Long>
        get() = RelationshipRepository.getUnreadReceivedLikeCount()

    /** Count of all valid received likes. */
    val receivedLikeCountLive: LiveData<Int>
        get() = RelationshipRepository.getReceivedLikeCountLive()

    fun recordReceiveLikeUser(otherUser: User) = RelationshipRepository.recordReceiveLikeUser(otherUser)

    fun recordLikeUser(otherUser: User) = RelationshipRepository.recordLikeUser(otherUser)

    fun syncLikesInBackground() = RelationshipRepository.syncLikesInBackground()

    fun incrementTodayLikeCount() = RelationshipRepository.incrementTodayLikeCount()

    fun deleteReceiveLike(id: Long) = RelationshipRepository.deleteReceiveLike(id)
}
