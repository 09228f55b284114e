/*
 * Supplies rows from messages_user_ref_card_left to BaseMessageBinder; the lifecycle owner passes
 * straight through, and the nested holder is an empty subclass fixing the generic type.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 用户参考卡片消息-左
 */
class UserRefCardLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<UserRefCardLeftViewBinder.UserRefCardLeftViewHolder>(lifecycleOwner) {

    /**
     * attachToRoot is false because RecyclerView attaches rows itself.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return UserRefCardLeftViewHolder(inflater.inflate(R.layout.messages_user_ref_card_left, parent, false))
    }

    class UserRefCardLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
