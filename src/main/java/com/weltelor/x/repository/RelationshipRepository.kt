/*
 * Posts a relation between the signed-in user and another user to the server and acts on each
 * reply before subscribers see it. postRelation fills the request from AccountRepository and, when
 * the reply reports a match, syncs matches and stores the other user. It then runs like-list
 * updates chosen by relationType and source, and posts a MatchInfo on the "POST_RELATION_RESULT"
 * event bus. Business error -7001 clears the active flag on the stored current user's membership.
 */
package com.weltelor.x.repository

import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.db.user.User
import com.weltelor.x.like.relationship.RelationshipRepository as LikeRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.api.RelationshipsApi
import com.weltelor.x.network.api.body.PostRelationReq
import com.weltelor.x.network.api.body.PostRelationResp
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.app.utils.MatchInfo
import io.reactivex.Observable

object RelationshipRepository {

    private val relationshipApi by lazy { RelationshipsApi.api }


    fun postRelation(relationType: Int, likedUser: User, source: Int): Observable<PostRelationResp> {
        return relationshipApi.postRelation(
                PostRelationReq(
                        userID = AccountRepository.getUserId(),
                        otherUserID = likedUser.id,
                        relationType = relationType,
                        from = source
                )
        ).doOnNext { it: PostRelationResp ->
            if (it.isMatching) {
                MessagesRepository.getInstance().syncMatches()
                UserRepository.insertUser(likedUser)
            }
            // Only types 1 and 3 change like data; any other type goes straight to the bus post.
            when (relationType) {
                1 -> {
                    LikeRepository.syncLikesInBackground()
                    LikeRepository.incrementTodayLikeCount()
                }
                3 -> {
                    if (source == 2) {
                        // A null id throws here, and the throw reaches the doOnError below as an
                        // error.
                        LikeRepository.deleteReceiveLike(likedUser.id!!)
                    }
                }
            }
            LiveEventBus.get<MatchInfo>("POST_RELATION_RESULT")
                    .post(MatchInfo(it.otherUserID, it.isMatching, it.relationType, source))
        }.doOnError {
            ErrorHandler2.handleBusiness(it) { errorCode: Int, _: String ->
                if (errorCode == -7001) {
                    UserRepository.getCurrentUser()?.let {
                        it.membership?.let {
                            it.active = false
                        }
                        // The user is saved even when membership is null, with no field changed.
                        UserRepository.updateUser(it)
                    }
                }

            }
        }
    }


    fun postRelationByUserId(targetUserId: Long, relationType: Int): Observable<PostRelationResp> {
        // Goes to the debug endpoint and has none of postRelation's side effects: no match sync,
        // like updates or bus event.
        return relationshipApi.postDebugRelation(PostRelationReq(targetUserId, AccountRepository.getUserId(), relationType))
    }
}
