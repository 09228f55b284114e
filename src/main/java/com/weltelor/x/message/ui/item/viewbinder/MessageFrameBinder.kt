/*
 * Base binder for chat rows that share one frame layout. onCreateViewHolder inflates the
 * messages_item_right shell and asks the subclass for a body view laid out against the shell's
 * frame. The holder's init then moves that body into the frame. Each bind passes the message and
 * its adapter neighbours to the shell.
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

abstract class MessageFrameBinder<out SubViewHolder>(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message, MessageFrameBinder.MessageFrameHolder>() where SubViewHolder : ViewHolderWrapper {

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageFrameHolder {
        val view = inflater.inflate(R.layout.messages_item_right, parent, false) as ItemMessageBase
        // frame is set in onFinishInflate, which has already run by the time inflate returns.
        val subViewHolder = createSubViewHolder(inflater, view.frame!!)
        return MessageFrameHolder(lifecycleOwner, view, subViewHolder, this)
    }

    protected abstract fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper

    public override fun onBindViewHolder(holder: MessageFrameHolder, item: Message) {
        holder.bind(item, holder.layoutPosition)
    }

    class MessageFrameHolder(private val lifecycleOwner: LifecycleOwner, private val frameView: ItemMessageBase, subViewHolder: ViewHolderWrapper, val binder: MessageFrameBinder<*>) : RecyclerView.ViewHolder(frameView) {

        init {
            frameView.addContent(subViewHolder.itemView, 0, false)
        }

        fun bind(message: Message, position: Int) {
            // Neighbours are null at the ends: with 5 items, position 0 has no previous and
            // position 4 has no next. The cast needs each adjacent item to be a Message.
            val previous = if (position == 0) null else binder.adapter.items[position - 1] as Message?
            val next = if (position == binder.adapter.itemCount - 1) null else binder.adapter.items[position + 1] as Message?
            frameView.bindMessage(lifecycleOwner, message, previous, next, position)
        }
    }
}
