/*
 * Renders a message list's header row with two avatars. The binder only inflates the holder and
 * forwards every bind to it. The holder fills its own avatar and a gendered title from the current
 * user LiveData, and the other image from the pair LiveData held by the hosting MessagesAct,
 * observing each source at most once per holder.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserDataHelper
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ImageUrls
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView
import widget.VText

class MessageHeadViewBinder(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message, MessageHeadViewBinder.HeadViewHolder>() {

    override fun onBindViewHolder(holder: HeadViewHolder, item: Message) {
        holder.bind(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeadViewHolder {
        return HeadViewHolder(lifecycleOwner, inflater.inflate(R.layout.item_messages_head, parent, false))
    }

    /**
     * 消息列表头部ViewHolder，展示双方头像
     */
    class HeadViewHolder(private val lifecycleOwner: LifecycleOwner, itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        /**
         * Set on the first observe; bind runs again on every rebind of a recycled holder, so these
         * flags keep one observer per source per holder.
         */
        private var userObserved = false
        private var pairObserved = false

        fun bind(message: Message, adapterPosition: Int) {
            val userLiveData = UserRepository.getCurrentUserLiveData()
            if (!userObserved) {
            userObserved = true
            // The observer runs on lifecycleOwner's lifecycle, reached through a separate owner
            // object, so LiveData drops it when that lifecycle is destroyed.
            userLiveData.observe(object : LifecycleOwner {
                override fun getLifecycle(): Lifecycle = lifecycleOwner.lifecycle
            }, Observer<User?> { user ->
                val imageView = itemView.findViewById<VDraweeView>(R.id.image_me)
                // A null user gives a null URL to the loader; otherwise the avatar URL passes
                // through ImageUrls.withSizeQuarter first.
                XApp.imageLoader.load(imageView, user?.let { UserDataHelper.getAvatarUrl(it) }?.let { ImageUrls.withSizeQuarter(it) })
                val info = itemView.findViewById<VText>(R.id.info)
                // A null user still reaches isFemale; the title gets "她" when it returns true,
                // otherwise "他".
                info.text = itemView.context.getString(R.string.vip_chat_head_view_title, (if (UserDataHelper.isFemale(user)) "她" else "他"))
            })
            }

            // Requires the item view's context to be a MessagesAct; any other context makes this
            // cast throw.
            val pairLiveData = (itemView.context as MessagesAct).getPairLiveData()

            // With a value already present, the image loads at once and no observer is added, so
            // this holder sees later changes only if it first bound while the value was empty.
            if (pairLiveData.value != null) {
                XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.image_other), pairLiveData.value?.second)
            } else if (!pairObserved) {
                pairObserved = true
                pairLiveData.observe(lifecycleOwner, Observer { pair -> XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.image_other), pair.second) })
            }

        }
    }
}
