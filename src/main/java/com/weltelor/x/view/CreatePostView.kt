/*
 * Post-creation view that gates a caller-supplied action on the current user's state.
 * setOnClickHandler replaces the view's click listener. Users who are not verified are sent to the
 * ID verification screen, and users who are blocked, or who have an upload running, get a toast
 * instead.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil

class CreatePostView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.post_create_view, this@CreatePostView, true)
    }

    fun setOnClickHandler(onAllowed: (() -> Unit)) {
        setOnClickListener {
            // The checks run on every click, in order: ID verification, then the limits, then a
            // pending upload. onAllowed runs only if all of them pass.
            if (UserUtils.isIdCardVerified(UserRepository.getCurrentUser())) {
                // Any one of post limit, post freeze or account limit blocks the action with the
                // same toast. The current user is fetched again for each check.
                if (UserUtils.isPostLimited(UserRepository.getCurrentUser()) ||
                        UserUtils.isPostFrozen(UserRepository.getCurrentUser()) ||
                        UserUtils.isAccountLimited(UserRepository.getCurrentUser())) {
                    ToastUtil.showShortResToast(R.string.verity_padding)
                } else {
                    // The upload flag is read at click time, so each click rechecks it.
                    if (GroupPostRepository.isUploading) {
                        ToastUtil.showShortResToast(R.string.process_padding_post)
                    } else {
                        onAllowed.invoke()
                    }
                }

            } else {
                // Precondition: context must be an XAct, because the cast after starting the
                // activity would otherwise throw.
                context.startActivity(AloneIdCardVerityAct.createIntent(context, "FROM_GROUP"))
                (context as XAct).overridePendingTransition(0, R.anim.fade_in)
            }
        }
    }
}
