/*
 * Builds rows from the messages_flower_card layout; everything else about binding is inherited
 * from BaseMessageBinder, and FlowerCardViewHolder adds no members, serving only as that base's
 * type argument.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 花卡消息
 */
class FlowerCardViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<FlowerCardViewBinder.FlowerCardViewHolder>(lifecycleOwner) {

    /**
     * Passing parent with attachToRoot false keeps its layout params while leaving attachment to
     * RecyclerView.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return FlowerCardViewHolder(inflater.inflate(R.layout.messages_flower_card, parent, false))
    }

    class FlowerCardViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
