/*
 * Inflates messages_user_ref_image_card_left into UserRefImageCardLeftViewHolder, which declares
 * nothing beyond ViewHolderWrapper; the rest of binding is inherited from BaseMessageBinder, which
 * is given the lifecycle owner.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 用户参考图片卡片消息-左
 */
class UserRefImageCardLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<UserRefImageCardLeftViewBinder.UserRefImageCardLeftViewHolder>(lifecycleOwner) {

    /**
     * Returned as ViewHolderWrapper; the view is inflated detached, with parent supplying layout
     * params.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return UserRefImageCardLeftViewHolder(inflater.inflate(R.layout.messages_user_ref_image_card_left, parent, false))
    }

    class UserRefImageCardLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
