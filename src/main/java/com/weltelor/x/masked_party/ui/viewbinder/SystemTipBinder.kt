/*
 * Shows room system tips as plain text rows in the list. createHolder inflates the tip layout and
 * wraps it in a SystemTipViewHolder. onBindViewHolder casts the holder and item, then passes the
 * message text to that row's text view.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.longlink.RoomMessage
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VText

class SystemTipBinder(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The casts assume this binder only gets CommonMsgInfo items and holders from
        // createHolder; any other type throws ClassCastException.
        bindMessage(holder as SystemTipViewHolder, item as RoomMessage.CommonMsgInfo)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater, group)
    }

    class SystemTipViewHolder(
            private val lifecycleOwner: LifecycleOwner,
            itemView: View
    ) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bindItem(message: RoomMessage.CommonMsgInfo, position: Int) {
            // The text view is looked up again on every bind. The position argument is not used
            // here.
            itemView.findViewById<VText>(R.id.systemTipText).text = message.text.value
        }

    }

    fun createHolder(inflater: LayoutInflater, parent: ViewGroup): SystemTipViewHolder {
        return SystemTipViewHolder(
                lifecycleOwner,
                inflater.inflate(R.layout.mask_messages_item_system_tip, parent, false)
        )
    }

    fun bindMessage(holder: SystemTipViewHolder, item: RoomMessage.CommonMsgInfo) {
        // The layout position is forwarded for symmetry with other binders, but bindItem ignores
        // it.
        holder.bindItem(item, holder.layoutPosition)
    }

}
