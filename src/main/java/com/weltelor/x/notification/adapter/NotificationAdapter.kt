/*
 * Binds a group notification to the message centre's plain row. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder hands each Notification to its holder's bind, which fills the
 * avatar, the optional content image, the sender name, the text, the time and the unread dot. bind
 * also builds one tracking map per row. That map is sent as a module view when the row is bound
 * and reused for the click event.
 */
package com.weltelor.x.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.TaskExecutor
import com.weltelor.app.utils.TimeHelper
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.app.XApp
import com.weltelor.x.group.data.getAvatarUrl
import com.weltelor.x.group.data.getHeadImageUrl
import com.weltelor.x.group.data.getNotifyName
import com.weltelor.x.group.data.hasAnyVip
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.view.UserNameView
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * The default row of the message centre: a group notification (a like of a post or of a comment)
 * in the plain notification row. A tap opens the post and marks the row read.
 */
class NotificationAdapter : ItemViewBinder<Notification, NotificationAdapter.NotificationHolder>() {

    override fun onBindViewHolder(holder: NotificationHolder, item: Notification) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NotificationHolder =
        NotificationHolder(inflater.inflate(R.layout.group_notification_item_noraml, parent, false))

    class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Notification) {
            val groupNotify = item.groupNotify
            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.imageOther), groupNotify.getAvatarUrl())
            val contentImage = itemView.findViewById<VDraweeView>(R.id.contentImage)
            // Holders are recycled, so both branches set the visibility. INVISIBLE keeps the
            // image's space, so the row's layout stays the same with or without an image.
            if (groupNotify.getHeadImageUrl().isNotEmpty()) {
                contentImage.visibility = View.VISIBLE
                XApp.imageLoader.load(contentImage, groupNotify.getHeadImageUrl())
            } else {
                contentImage.visibility = View.INVISIBLE
            }
            val userNameView = itemView.findViewById<UserNameView>(R.id.userName)
            userNameView.setNameStyle(16f, false, false)
            userNameView.setUserInfo(
                groupNotify.getNotifyName(), groupNotify.hasAnyVip(), false,
                color = itemView.context.resources.getColor(R.color.group_blue)
            )
            // The empty fallbacks here and below clear any text a recycled holder still shows.
            itemView.findViewById<TextView>(R.id.contentText).text = groupNotify?.content ?: ""
            // The notification's own createdTime wins; the group notify's time is used only when
            // it is null.
            itemView.findViewById<TextView>(R.id.timeView).text =
                (item.createdTime ?: groupNotify?.createdTime)?.let { TimeHelper.formatRecentDate(it) } ?: ""
            itemView.findViewById<View>(R.id.notifyRedDot).visibility = if (item.unRead) View.VISIBLE else View.GONE

            val shortLog = ArrayMap<String, Any?>()
            shortLog["message_sender_id"] = item.userId
            // An item already seen (impression true) is reported as 0, and an unseen one as 1.
            shortLog["is_new_message"] = if (item.impression) 0 else 1
            shortLog["message_center_message_type"] = "group"
            // The listener is replaced on every bind, so a click always acts on the item bound
            // last.
            itemView.setOnClickListener {
                val postId = groupNotify?.postId
                // A null or non-positive post id opens nothing, but the click is still tracked and
                // the row is still marked read.
                if (postId != null && postId > 0) {
                    itemView.context.startActivity(PostDetailAct.createIntent(itemView.context, postId))
                }
                EventTracker.sendModuleClick("p_message_center", "e_message_center_message", shortLog)
                if (item.unRead) {
                    // markRead runs on TaskExecutor, off the main thread, and only for rows that
                    // were unread when clicked.
                    TaskExecutor.execute { NotificationRepository.markRead(item.id) }
                }
            }
            // The view event is sent on every bind, so a row bound again after scrolling is
            // reported again.
            EventTracker.sendModuleView("p_message_center", "e_message_center_message", shortLog)
        }
    }
}
