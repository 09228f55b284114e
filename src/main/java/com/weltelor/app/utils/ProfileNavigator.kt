/*
 * Opens the profile screen that fits a tapped user, or shows a toast when the user is hidden. With
 * fromPost set, the post's author decides the outcome: the own profile, the toast for anonymous
 * posts, or another user's profile. Otherwise the given info decides it, and the post is only
 * consulted for anonymity and the source tag.
 */
package com.weltelor.app.utils

import android.app.Activity
import com.weltelor.app.R
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.PostUserInfo
import com.weltelor.x.group.data.isAnonymousPost
import com.weltelor.x.group.data.isSelfPost
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.ui.ToastUtil

fun openProfile(
    act: Activity,
    fromPost: Boolean,
    post: Post? = null,
    info: PostUserInfo? = null
) {
    if (fromPost) {
        // The self check comes first, so a user's own anonymous post opens their own profile
        // instead of the toast.
        if (post.isSelfPost()) {
            act.startActivity(
                MyProfileAct.IntentBuilder.createIntent(act)
            )
        } else if (post.isAnonymousPost()) {
            ToastUtil.showShortResToast(R.string.ignore_post)
        } else {
            // If the post or its userInfo is null, nothing starts.
            post?.userInfo?.let {
                act.startActivity(
                    ProfileAct.createIntent(
                        act,
                        userId = it.id,
                        from = "post_group_follow",
                        token = it.profileAccessKey,
                        nike = it.name
                    )
                )
            }
        }
    } else {
        // Comparing ids with the signed-in user routes the own account to MyProfileAct even
        // outside a post.
        if (info != null && info.id == AccountRepository.getUserId()) {
            act.startActivity(
                MyProfileAct.IntentBuilder.createIntent(act)
            )
        } else {
            // The toast shows only when info is the author of an anonymous post; other users named
            // on that post still open normally.
            if (post.isAnonymousPost() && info?.id == post?.userInfo?.id) {
                ToastUtil.showShortResToast(R.string.ignore_post)
            } else {
                // When info is null, no activity starts on either path.
                info?.let {
                    act.startActivity(
                        ProfileAct.createIntent(
                            act,
                            userId = it.id,
                            from = if (post.isSelfPost()) "post_group_owner" else "post_group_follow",
                            token = it.profileAccessKey,
                            nike = it.name
                        )
                    )
                }
            }
        }
    }
}
