/*
 * Supplies BaseMessageBinder with rows inflated from messages_promotion_left;
 * PromotionLeftViewHolder declares nothing of its own and only fixes the generic holder type.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 营销消息-左
 */
class PromotionLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<PromotionLeftViewBinder.PromotionLeftViewHolder>(lifecycleOwner) {

    /**
     * attachToRoot stays false so the row is not added to parent a second time when RecyclerView
     * attaches it.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return PromotionLeftViewHolder(inflater.inflate(R.layout.messages_promotion_left, parent, false))
    }

    class PromotionLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
