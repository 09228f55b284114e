/*
 * Puts group interactions (thumbs-up on a post or a comment, or any action passed in) behind a
 * verification check, and runs the action only when checkVerityRequired returns false. When that
 * check blocks, it either shows the pending-verification toast or opens the ID-card verification
 * screen tagged "FROM_GROUP". The current user is read from UserRepository, and face-verify state
 * is read from FaceVerifyRepository's LiveData.
 */
package com.weltelor.x.group

import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.util2.Strings

class GroupPostGate {

    fun thumbUpPost(activity: BaseActivity, post: Post) {
        if (checkVerityRequired(activity)) return
        GroupPostRepository.thumbUpPost(post)
    }

    fun thumbUpComment(activity: BaseActivity, post: Post, comment: CommentItem) {
        if (checkVerityRequired(activity)) return
        GroupPostRepository.thumbUpComment(post, comment)
    }

    fun runIfVerified(activity: BaseActivity, action: () -> Unit) {
        if (checkVerityRequired(activity)) return
        action()
    }

    // Returns true when the action has to be blocked until the user is verified
    private fun checkVerityRequired(activity: BaseActivity): Boolean {
        // This is the only branch that can return false: the user is marked as requiring
        // verification and is already verified.
        if (UserUtils.isVerityRequired(UserRepository.getCurrentUser())) {
            return if (UserUtils.isVerified(UserRepository.getCurrentUser())) {
                false
            } else {
                ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
                true
            }
        }

        // Reached only when isVerityRequired is false. If face verification is pending, the toast
        // is shown and no screen opens.
        if (FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()) {
            ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
        } else {
            activity.startActivity(
                AloneIdCardVerityAct.createIntent(
                    activity,
                    "FROM_GROUP"
                )
            )
            // An enter animation of 0 means the incoming screen has no animation, and the outgoing
            // screen uses fade_in.
            activity.overridePendingTransition(0, com.weltelor.app.R.anim.fade_in)
        }

        // Both branches of the not-required path return true, so the caller skips its action.
        return true
    }
}
