/*
 * Renders a matchmaker promotion card from a message's mmPromotion and lets the user register
 * interest once. Each bind logs a module view and fills the title, content and button text. It
 * then either masks the card and disables the button when isLoved is true, or enables the button
 * with a click handler. The click submits a wannaLove ContactParam for the current user and, on
 * success, saves a copy of the message with isLoved set through MessagesRepository.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.payment.data.ContactParam
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.statistics.EventTracker
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class MatchmakerPromotionBinder(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message,MatchmakerPromotionBinder.PromotionHolder>(){
    class PromotionHolder(private val lifecycleOwner: LifecycleOwner, itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bindPromotion(message:Message,position: Int) {

            // Sent on every bind, so an item rebound while scrolling logs another view.
            EventTracker.sendModuleView("p_chatroom_view","e_matchmaker_chatroom_freetry_card")

            itemView.findViewById<TextView>(R.id.content).text = message.mmPromotion?.content
            itemView.findViewById<TextView>(R.id.title).text = message.mmPromotion?.title
            itemView.findViewById<TextView>(R.id.to_love).text = message.mmPromotion?.btnValue

            // A missing mmPromotion counts as not loved and leaves the button enabled.
            if (message.mmPromotion?.isLoved == true){
                itemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.to_love).isEnabled = false
            }else {
                itemView.findViewById<View>(R.id.mask).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.to_love).isEnabled = true
                itemView.findViewById<TextView>(R.id.to_love).setOnClickListener {

                    DatingRepository.getInstance().submitContact(ContactParam(AccountRepository.getUserId(),"wannaLove"))
                        .subscribe({
                            // The message and promotion are copied rather than changed; only the
                            // saved copy carries isLoved = true, and if mmPromotion is null the
                            // copy keeps it null.
                            val mmPromotion = message.mmPromotion?.copy(isLoved = true)
                            val result = message.copy(mmPromotion = mmPromotion)
                            MessagesRepository.getInstance().saveMessageAsync(result)
                        },{

                        })

                    // Logged as soon as the button is tapped, before and regardless of the
                    // request's outcome.
                    EventTracker.sendModuleClick("p_chatroom_view","e_matchmaker_chatroom_freetry_card")

                }

            }
        }

    }

    override fun onBindViewHolder(holder: PromotionHolder, item: Message) {
        holder.bindPromotion(item,holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PromotionHolder {
        return PromotionHolder(lifecycleOwner,inflater.inflate(R.layout.item_messages_matchmaker_promotion, parent, false))
    }
}
