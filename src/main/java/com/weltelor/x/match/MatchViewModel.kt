/*
 * Holds the match partner's id, the source mode and LiveData for the current user and the partner,
 * which MatchSuccessAct observes.
 */
package com.weltelor.x.match

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.repository.UserRepository

class MatchViewModel: ViewModel() {

    /* 匹配结果来的用户 id */
    var userId: Long = Long.MIN_VALUE
        set(value) {
            // Each assignment rebuilds otherUser for the new id, so observers must subscribe after
            // userId is set.
            field = value
            otherUser = Transformations.map(UserRepository.getUserLiveData(value)) { it }
        }

    /* 当前用户 */
    val currentUser: LiveData<User>? = UserRepository.getCurrentUserLiveData()

    /* 匹配结果来的用户 */
    var otherUser: LiveData<User>? = null
    var mode = -1 // 记录这次约会来源

    fun finishDate() {
        // A party date refreshes the partner's subscription; other modes do nothing.
        if (mode == MatchSuccessAct.MASK_PARTY_TYPE) {
            UserRepository.refreshUserSubscription(userId)
        }
    }

}
