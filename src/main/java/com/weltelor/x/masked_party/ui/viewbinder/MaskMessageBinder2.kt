/*
 * Shows room chat messages as list rows, where every row is one shared frame layout with
 * type-specific content that a subclass builds. onCreateViewHolder hands off to createHolder,
 * which inflates the frame and asks createContent for content placed in the frame's container.
 * onBindViewHolder casts the holder and item, then bindMessage passes the holder's layout position
 * to bindItem. bindItem reads the neighbouring items from this binder's adapter, so the frame can
 * render the message alongside its previous and next messages.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.longlink.RoomMessage
import me.drakeet.multitype.ItemViewBinder

/**
 * Each view type gets its own content, created by subclasses and wrapped in a shared MaskItemBase
 * frame.
 */
abstract class MaskMessageBinder2(private val lifecycleOwner: LifecycleOwner) :
    ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts assume this binder is registered only for RoomMessage.CommonMsgInfo items and
        // only receives holders from createHolder; any other type throws ClassCastException.
        bindMessage(holder as MaskMessageViewHolder, item as RoomMessage.CommonMsgInfo)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater, group)
    }

    protected abstract fun createContent(inflater: LayoutInflater, parent: ViewGroup): MaskItemContent

    class MaskMessageViewHolder(
            private val lifecycleOwner: LifecycleOwner,
            private val frameView: MaskItemBase,
            maskItemContent: MaskItemContent,
            val binder: MaskMessageBinder2
    ) : RecyclerView.ViewHolder(frameView) {

        init {
            frameView.attachContent(maskItemContent)
        }

        /**
         * The position must index binder.adapter.items, so it has to match the adapter's current
         * list.
         */
        fun bindItem(message: RoomMessage.CommonMsgInfo, position: Int) {
            // neighbouring messages, null at the ends of the list
            val previous =
                    if (position == 0) null else binder.adapter.items[position - 1] as RoomMessage.CommonMsgInfo?
            val next = if (position == binder.adapter.itemCount - 1) null
            else binder.adapter.items[position + 1] as RoomMessage.CommonMsgInfo?
            frameView.bind(
                lifecycleOwner,
                message,
                previous,
                next,
                position
            )
        }

    }

    open fun createHolder(inflater: LayoutInflater, parent: ViewGroup): MaskMessageViewHolder {
        val frameView = inflater.inflate(
                R.layout.mask_message_item_right,
                parent,
                false
        ) as MaskItemBase
        // The content is inflated into the frame's inner container, and the !! throws if the
        // inflated layout has no frame.
        val content = createContent(inflater, frameView.frame!!)
        return MaskMessageViewHolder(
            lifecycleOwner,
            frameView,
            content,
            this
        )
    }

    open fun bindMessage(holder: MaskMessageViewHolder, item: RoomMessage.CommonMsgInfo) {
        // The layout position is taken at bind time, so neighbours are looked up from where the
        // row currently sits.
        holder.bindItem(item, holder.layoutPosition)
    }

}
