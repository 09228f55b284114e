/*
 * Sends like and dislike relations for a user and reacts to the server's answer. A like first goes
 * through shouldIntercept: unless the face verify result reports pending, an incomplete current
 * profile stops the request, posts the user to userLiveData and calls the caller's callback.
 * Otherwise postRelation is sent, and a reply marked as matching opens the match success screen.
 * Errors from both requests go to ErrorHandler2, which refreshes the current user on code -7003
 * and then shows the message.
 */
package com.weltelor.x.like

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.useractive.repo.UserActivityRepo
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.match.MatchSuccessAct
import com.weltelor.x.network.api.body.PostRelationResp
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.utils.image.skipFirst
import com.garvolia.common.android.animation.App

class LikeViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val activeLiveData: LiveData<Unit> = UserActivityRepo.getInstance().likeLiveData.skipFirst()
    @SuppressLint("CheckResult")
    fun tryLike(user: User, onIntercepted: () -> Unit) {
        // Interception only happens when the profile is incomplete. postValue is delivered later
        // on the main thread, so onIntercepted runs before observers see the user.
        if (shouldIntercept(user)) {
            onIntercepted()
            return
        }
        RelationshipRepository.postRelation(1, user, 2).subscribe({ onResult(it) }, { onError(it) })
    }

    @SuppressLint("CheckResult")
    fun dislike(user: User) {
        // Uses the same trailing argument 2 as tryLike; a successful reply is ignored and only
        // errors are reported.
        RelationshipRepository.postRelation(3, user, 2).subscribe({ }, { onError(it) })
    }

    private fun onResult(resp: PostRelationResp) {
        if (resp.isMatching) {
            // otherUserID is asserted non-null only on a matching reply, so a match reply without
            // it throws here.
            startActivity(MatchSuccessAct.createIntent(App.me, resp.otherUserID!!))
        }
    }

    private fun shouldIntercept(user: User): Boolean {
        val resp = FaceVerifyRepository.getVerifyResultLiveData().value
        // A pending face verification skips the profile check, so the like goes through even when
        // the profile is incomplete.
        if (resp.needsFaceVerifyPending()) {
            return false
        }
        else if (!UserUtils.isProfileComplete(UserRepository.getCurrentUser())) {
            userLiveData.postValue(user)
            return true
        } else {
            return false
        }
    }

    val userLiveData = MutableLiveData<User>()

    private fun onError(e: Throwable) {
        ErrorHandler2.handleBusinessOrNet(e) { code, message ->
            if (code == -7003) UserRepository.refreshCurrentUser()
            showMessage(message)
        }
    }
}
