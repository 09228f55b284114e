/*
 * Base multitype binder for left-side message rows: each holder pairs the shared left row layout
 * with a content view made by the subclass, and binding passes the message along with its
 * neighbouring adapter items.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.longlink.RoomMessage
import me.drakeet.multitype.ItemViewBinder

abstract class MaskMessageBinder(private val lifecycleOwner: LifecycleOwner ) :
    ItemViewBinder<RoomMessage.CommonMsgInfo,
            MaskMessageBinder.MessageViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder {
        val view = inflater.inflate(R.layout.mask_message_item_left, parent, false) as MaskItemBase
        // The content is inflated against the row's frame only for layout params; the holder's
        // init block then adds it to that frame.
        val contentView = createContent(inflater, view.frame!!)
        return MessageViewHolder(lifecycleOwner, view, contentView, this)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, item: RoomMessage.CommonMsgInfo) {
        holder.bind(item, holder.adapterPosition)
    }

    protected abstract fun createContent(inflater: LayoutInflater, parent: ViewGroup): MaskItemContent

    class MessageViewHolder(
        private val lifecycleOwner: LifecycleOwner,
        private val frameView: MaskItemBase,
        maskItemContent: MaskItemContent,
        val binder: MaskMessageBinder
    ) : RecyclerView.ViewHolder(frameView) {

        init {
            frameView.attachContent(maskItemContent)
        }

        fun bind(message: RoomMessage.CommonMsgInfo, position: Int) {
            // Neighbours come from the adapter's item list: with five items, position 0 has no
            // previous and position 4 has no next. The casts below throw if a neighbour is not a
            // CommonMsgInfo.
            val prevMsg = if (position == 0) null else binder.adapter.items[position - 1]
            val nextMsg = if (position == binder.adapter.itemCount - 1) null else binder.adapter
                .items[position + 1]
            frameView.bind(
                lifecycleOwner,message,
                prevMsg as RoomMessage.CommonMsgInfo?,
                nextMsg as RoomMessage.CommonMsgInfo?,
                position
            )
        }

    }
}
