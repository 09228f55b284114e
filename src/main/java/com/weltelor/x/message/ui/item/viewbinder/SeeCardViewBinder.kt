/*
 * Binds message_see_card rows through BaseMessageBinder, whose only override here is
 * createSubViewHolder; the nested holder adds nothing to ViewHolderWrapper.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 查看卡片消息
 */
class SeeCardViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<SeeCardViewBinder.SeeCardViewHolder>(lifecycleOwner) {

    /**
     * Uses detached inflation, because RecyclerView attaches the returned holder's view.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return SeeCardViewHolder(inflater.inflate(R.layout.message_see_card, parent, false))
    }

    class SeeCardViewHolder(itemView: View) : ViewHolderWrapper(itemView)

}
