/*
 * Wraps each message in a shared frame. onCreateViewHolder inflates the messages_item_left layout
 * as an ItemMessageBase and asks the subclass for a sub view inflated against the frame's
 * container. FrameMessageHolder then inserts that sub view at index 0 when it is constructed. On
 * bind, the holder reads the neighbouring entries from the binder's adapter and hands the message,
 * both neighbours and the position to ItemMessageBase.bindMessage.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.item.ItemMessageBase
import me.drakeet.multitype.ItemViewBinder

abstract class BaseMessageBinder<SubViewHolder : ViewHolderWrapper>(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message,BaseMessageBinder.FrameMessageHolder>(){

    override fun onBindViewHolder(holder: FrameMessageHolder, item: Message) {
        holder.bind(item,holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FrameMessageHolder {
        val frameView = inflater.inflate(R.layout.messages_item_left, parent, false) as ItemMessageBase
        // Throws if the inflated frame has no container; the sub view is inflated against it so it
        // gets the container's layout params.
        val container = frameView.frame!!
        val holder = createSubViewHolder(inflater, container)
        return FrameMessageHolder(lifecycleOwner,frameView, holder,this)
    }

    protected abstract fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper

    class FrameMessageHolder(private val lifecycleOwner: LifecycleOwner,
                                     private val frameView: ItemMessageBase,
                                     subViewHolder: ViewHolderWrapper,
                                     val binder:BaseMessageBinder<*>)
        : RecyclerView.ViewHolder(frameView) {

        init {
            frameView.addContent(subViewHolder.itemView, 0, false)
        }

        fun bind(message: Message, position: Int) {
            // The first item gets no previous message and the last item gets no next one; with
            // three items, position 1 gets items[0] and items[2].
            val previousMessage = if (position ==0) null else binder.adapter.items[position - 1] as Message?
            val nextMessage = if (position == binder.adapter.itemCount - 1)  null else binder.adapter.items[position + 1] as Message?

            frameView.bindMessage(lifecycleOwner, message, previousMessage, nextMessage,position)
        }
    }

}
