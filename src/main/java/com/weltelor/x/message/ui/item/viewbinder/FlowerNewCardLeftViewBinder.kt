/*
 * Builds rows from messages_flower_new_card_left for BaseMessageBinder, which receives the
 * lifecycle owner unchanged; the nested holder is an empty ViewHolderWrapper subclass used as the
 * type argument.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 新版花卡消息-左
 */
class FlowerNewCardLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<FlowerNewCardLeftViewBinder.FlowerNewCardLeftViewHolder>(lifecycleOwner) {

    /**
     * Inflated unattached, since RecyclerView adds the row to parent itself.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return FlowerNewCardLeftViewHolder(inflater.inflate(R.layout.messages_flower_new_card_left, parent, false))
    }

    class FlowerNewCardLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
