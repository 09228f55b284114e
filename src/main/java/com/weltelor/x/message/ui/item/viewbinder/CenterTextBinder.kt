/*
 * Binds a Message to a standalone centered card, outside the message frame that the other binders
 * use. The holder picks an icon, a label and a click action from msgType. A click opens a
 * VipPurchaseDialog and records a module click for the current page.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.message.data.Message
import com.weltelor.vip.VipPurchaseDialog
import com.weltelor.x.statistics.EventTracker
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.messages_item_center_text_card.*
import me.drakeet.multitype.ItemViewBinder

class CenterTextBinder : ItemViewBinder<Message, CenterTextBinder.CenterTextHolder>() {

    public override fun onBindViewHolder(holder: CenterTextHolder, item: Message) {
        holder.bind(item)
    }

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CenterTextHolder {
        val view = inflater.inflate(R.layout.messages_item_center_text_card, parent, false)
        return CenterTextHolder(view)
    }

    class CenterTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        /**
         * The item's context must be an XAct. The cast runs each time a click handler fires.
         */
        private val activity: XAct
            get() = this.itemView.context as XAct

        /**
         * Returning itemView lets the synthetic cardImage and cardText lookups search this row.
         */
        override val containerView: View?
            get() = itemView

        /**
         * Any other msgType changes nothing, so a recycled holder keeps the image, text and click
         * listener it last had.
         */
        fun bind(message: Message) {
            if (message.msgType == "checkread") {
                cardImage.setImageResource(R.drawable.message_be_read_icon)
                cardText.text = "查看对方是否已读"
                itemView.setOnClickListener {
                    VipPurchaseDialog(activity, 4, 4).show()
                    EventTracker.sendModuleClick(activity.pageId(), "e_chat_read_vip_entry")
                }
            } else if (message.msgType == "hightlook") {
                cardImage.setImageResource(R.drawable.message_height_look_icon)
                cardText.text = "让对方优先看到你的消息"
                itemView.setOnClickListener {
                    VipPurchaseDialog(activity, 3, 5).show()
                    EventTracker.sendModuleClick(activity.pageId(), "e_chat_topshow_vip_entry")
                }
            }
        }
    }
}
