/*
 * Renders dating-reminder messages in a multitype list. The binder inflates the remind layout, and
 * each holder fills the text and time from a Message. A reminder that can still be rated gets a
 * red rating prompt and a click that opens the feedback dialog. When the dialog reports back, a
 * copy of the message with commenting turned off is saved.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.TimeHelper
import com.garvolia.common.android.util2.DateFormatter
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VText

class DatingRemindViewBinder(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message, DatingRemindViewBinder.DatingRemindViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DatingRemindViewHolder {
        return DatingRemindViewHolder(lifecycleOwner, inflater.inflate(R.layout.messages_item_dating_remind, parent, false))
    }

    override fun onBindViewHolder(holder: DatingRemindViewHolder, item: Message) {
        holder.bind(item, holder.adapterPosition)
    }

    class DatingRemindViewHolder(
            private val lifecycleOwner: LifecycleOwner,
            itemView: View
    ) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * Exposes the item view so LayoutContainer view lookups run against it.
         */
        override val containerView: View?
            get() = itemView

        fun bind(
                message: Message,
                position: Int
        ) {
            val contentTime = message.createdTime

            val remind = message.datingRemind
            // A message without a reminder falls back to its plain text and drops any click
            // handler left by a recycled row.
            if (remind == null) {
                itemView.findViewById<VText>(R.id.dating_remind_text).text = message.text?.value
                itemView.setOnClickListener(null)
            } else {
                val feedText = remind.value
                if (remind.canComment) {
                    //可以评分
                    val fullText = "$feedText，请评价"
                    val span = SpannableString(fullText)
                    // The comma is one character, so feedText.length + 1 to + 4 colors just the
                    // three characters after it. With a 10-character feedText that is the range 11
                    // to 14 of a 14-character string.
                    span.setSpan(ForegroundColorSpan(itemView.context.resources.getColor(R.color.text_color_red)), feedText.length + 1, feedText.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.findViewById<VText>(R.id.dating_remind_text).text = span
                    itemView.setOnClickListener {
                        DialogHelper.showDatingFeedbackDialog(remind.userDatingId, itemView.context as XAct) {
                            // The saved copy has canComment false, so when the row is bound again
                            // it shows plain text and has no click.
                            val copy = message.copy(datingRemind = remind.copy(canComment = false))
                            MessagesRepository.getInstance().saveMessageAsync(copy)
                        }
                    }
                } else {
                    itemView.findViewById<VText>(R.id.dating_remind_text).text = feedText
                    itemView.setOnClickListener(null)
                }

            }

            // Times within the current year leave out the year; all others include it.
            if (TimeHelper.isSameYear(contentTime)) {
                itemView.findViewById<VText>(R.id.time).text = DateFormatter.format(contentTime, "M月d日 HH:mm")
            } else {
                itemView.findViewById<VText>(R.id.time).text = DateFormatter.format(contentTime, "yyyy年M月d日 HH:mm")
            }
        }
    }
}
