/*
 * Creates holders over the message_card_user layout; all other behaviour is inherited from
 * BaseMessageBinder, and UserCardViewHolder adds no fields or methods.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 用户信息名片ViewBinder
 */
class UserCardViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<UserCardViewBinder.UserCardViewHolder>(lifecycleOwner) {

    /**
     * Inflated without attaching, since RecyclerView places the row in parent.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return UserCardViewHolder(inflater.inflate(R.layout.message_card_user, parent, false))
    }

    class UserCardViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
