/*
 * Binds notification rows in a multitype RecyclerView list, choosing the layout of each row by
 * notification type. Note and flower notifications show the sender's message with a reply marker
 * and open the message screen on click. Group notifications show a comment or reply on a post and
 * open that post. Both of these send a view event when bound and a click event when tapped, and
 * mark an unread item read on click. Every row gets a red dot when unread and a long-press menu
 * that disables the notification.
 */
package com.weltelor.x.notification.adapter

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.data.eighthSizeUrl
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.notification.data.Reference
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TaskExecutor
import com.weltelor.app.utils.TimeHelper
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.MaterialDialog
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * Every row uses the same layout, and bind decides per item which parts are shown.
 */
class NotificationDelegate : ItemViewBinder<Notification, NotificationDelegate.NotificationViewHolder>() {

    public override fun onBindViewHolder(holder: NotificationViewHolder, item: Notification) {
        holder.bind(item)
    }

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NotificationViewHolder {
        val view = inflater.inflate(R.layout.item_notification_with_reply, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * Holders are recycled between items, so bind must set each view's visibility and listener
     * again rather than relying on earlier state.
     */
    inner class NotificationViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(item: Notification) {
            // Both branches set visibility, so a title hidden for one item does not stay hidden
            // for a recycled row that has a title.
            if (item.notifyTitle != null) {
                containerView.findViewById<TextView>(R.id.notifyTitle).also {
                    it.visibility = View.VISIBLE
                    it.text = item.notifyTitle
                }
            } else {
                containerView.findViewById<TextView>(R.id.notifyTitle).visibility = View.GONE
            }
            when (item.notifyType) {
                Notification.TYPE_NOTE, Notification.TYPE_NOTE_FLOWER -> {
                    // Builds the sender name, an action phrase and the text content into one
                    // string. The phrase mentions a gift when the flower count is above zero, and
                    // otherwise names the referenced profile section.
                    var topContent = item.note.run {
                        // Unknown or null reference types fall back to the generic label in the
                        // else branch.
                        val referenceDesc = when (this?.reference?.referenceType) {
                            Reference.TYPE_INFO -> "基本资料"
                            Reference.TYPE_IMAGE -> "生活图集"
                            Reference.TYPE_INTRODUCTION -> "自我介绍"
                            else -> "资料"
                        }
                        val actionText = if ((this?.flower?.num ?: 0) > 0) {
                            "给送了礼物："
                        } else {
                            "给你的 $referenceDesc 留言了："
                        }
                        "${this?.sendUserInfo?.name} $actionText${this?.textContent}"
                    }

                    // The three leading spaces separate the marker from the text, and the span
                    // offsets below skip them.
                    val replyMarker = if (item.replied) {
                        "   已回复"
                    } else {
                        "   回复"
                    }

                    // When there is no creation time the suffix is empty, and the time span is
                    // skipped.
                    val timeStr = item.createdTime?.run { " · ${TimeHelper.formatRecentDate(this)}" }
                        ?: ""

                    // The time is appended before the marker so that topContent.length marks where
                    // the marker starts.
                    topContent += timeStr
                    val replyStr = topContent + replyMarker

                    val spannableString = SpannableString(replyStr)
                    if (timeStr.isNotEmpty()) {
                        // The +2 skips the leading space and the dot, so grey starts at the space
                        // before the date. For example, with 10 characters of text and a suffix "
                        // · 3m" (5 chars), topContent is 15 long and the span runs from 12 to 15.
                        spannableString.setSpan(
                            ForegroundColorSpan(containerView.context.resources.getColor(R.color.text_color_grey)),
                            topContent.length - timeStr.length + 2,
                            topContent.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // The marker span starts at topContent.length + 3, past its three spaces. A
                    // replied marker is grey, and an unreplied one is blue so that it stands out
                    // as an action.
                    if (item.replied) {
                        spannableString.setSpan(
                            ForegroundColorSpan(containerView.context.resources.getColor(R.color.text_color_grey)),
                            topContent.length + 3,
                            replyStr.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        spannableString.setSpan(
                            ForegroundColorSpan(containerView.context.resources.getColor(R.color.group_blue)),
                            topContent.length + 3,
                            replyStr.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    containerView.findViewById<TextView>(R.id.text_content).also {
                        it.text = spannableString
                    }

                    XApp.imageLoader.load(
                        containerView.findViewById<VDraweeView>(R.id.avatar),
                        item.note?.sendUserInfo?.avatar.eighthSizeUrl()
                    )
                    // A gift takes precedence over an image reference, and any other note hides
                    // the image view so a recycled row does not show a stale picture.
                    if ((item.note?.flower?.num ?: 0) > 0) {
                        containerView.findViewById<VDraweeView>(R.id.image).visibility =
                            View.VISIBLE
                        XApp.imageLoader.load(
                            containerView.findViewById<VDraweeView>(R.id.image),
                            R.drawable.flower_message_icon
                        )
                    } else if (item.note?.reference?.referenceType == Reference.TYPE_IMAGE) {
                        containerView.findViewById<VDraweeView>(R.id.image).visibility =
                            View.VISIBLE
                        XApp.imageLoader.load(
                            containerView.findViewById<VDraweeView>(R.id.image),
                            item.note?.reference?.userMedia?.image?.url
                        )
                    } else {
                        containerView.findViewById<VDraweeView>(R.id.image).visibility = View.GONE
                    }
                    // The same parameters are sent with the view event at bind time and with the
                    // click event. A row not yet seen (impression false) is reported as new with
                    // 1.
                    val shortLog = ArrayMap<String, Any?>()
                    shortLog["message_sender_id"] = item.userId
                    shortLog["is_new_message"] = if (item.impression) 0 else 1
                    // The row is logged as "gift" when the flower count is above zero, and as
                    // "messages" otherwise.
                    shortLog["message_center_message_type"] = if ((item.note?.flower?.num
                                ?: 0) > 0
                        ) {
                        "gift"
                    } else {
                        "messages"
                    }
                    // This cast requires the list to be hosted in an Activity context. The sender
                    // id falls back to 0 when the note or sender is missing.
                    itemView.setOnClickListener {
                        (itemView.context as Activity).apply {
                            MessagesAct.start(
                                this,
                                item.note?.sendUserInfo?.id ?: 0L,
                                MessagesAct.MessageFrom.FROM_NOTE
                            )
                        }

                        EventTracker.sendModuleClick(
                            "p_message_center",
                            "e_message_center_message",
                            shortLog
                        )
                        // The repository call is handed to TaskExecutor rather than made inside
                        // the click handler. Only unread items are sent.
                        if (item.unRead) {
                            TaskExecutor.execute {
                                NotificationRepository.markRead(item.id)
                            }
                        }
                    }
                    // This fires on every bind, so a row scrolled back into view reports another
                    // view event.
                    EventTracker.sendModuleView(
                        "p_message_center",
                        "e_message_center_message",
                        shortLog
                    )
                }
                // Group notifications always use this branch's own text, avatar and post image.
                Notification.TYPE_GROUP_NOTIFY -> {
                    var itemText = when (item.groupNotify?.notifyType) {
                        // A comment notification builds its text from the commenter's name, a
                        // fixed phrase and the comment content.
                        GroupNotify.NOTIFY_TYPE_PINGLUN -> "${item.groupNotify?.notifyUserInfo?.name} 评论了你的帖子：${item.groupNotify?.content}"
                        // A reply notification joins the name and content, then strips every '#'
                        // from the combined text, including any in the name.
                        GroupNotify.NOTIFY_TYPE_REPLY -> "${item.groupNotify?.notifyUserInfo?.name} ${item.groupNotify?.content}".replace(
                            "#",
                            ""
                        )
                        else -> item.groupNotify?.content ?: ""
                    }

                    val timeStr = item.createdTime?.run {
                        " · ${TimeHelper.formatRecentDate(this)}"
                    } ?: ""
                    itemText += timeStr
                    val timeLen = timeStr.length
                    val spannableString = SpannableString(itemText)
                    // This uses the same +2 offset as the note branch, greying the date after the
                    // dot while leaving the dot in the default color.
                    if (timeLen > 0) {
                        spannableString.setSpan(
                            ForegroundColorSpan(containerView.context.resources.getColor(R.color.text_color_grey)),
                            itemText.length - timeLen + 2,
                            itemText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    containerView.findViewById<TextView>(R.id.text_content).also {
                        it.text = spannableString
                    }
                    XApp.imageLoader.load(
                        containerView.findViewById<VDraweeView>(R.id.avatar),
                        item.groupNotify?.notifyUserInfo?.avatar.eighthSizeUrl()
                    )

                    // Visibility is set back to visible because a recycled row may have hidden the
                    // image in the note branch.
                    containerView.findViewById<VDraweeView>(R.id.image).visibility =
                        View.VISIBLE
                    XApp.imageLoader.load(
                        containerView.findViewById<VDraweeView>(R.id.image),
                        item.groupNotify?.headImage?.eighthSizeUrl()
                    )

                    val shortLog = ArrayMap<String, Any?>()
                    shortLog["message_sender_id"] = item.userId
                    shortLog["is_new_message"] = if (item.impression) 0 else 1
                    // Group rows are always logged with the type "group".
                    shortLog["message_center_message_type"] = "group"

                    // Opens the post detail and passes the comment id, with 0 used for a missing
                    // post or comment id.
                    itemView.setOnClickListener {
                        itemView.context.startActivity(
                            PostDetailAct.createIntent(
                                itemView.context,
                                item.groupNotify?.postId ?: 0L,
                                commentId = item.groupNotify?.commentId ?: 0L
                            )
                        )

                        EventTracker.sendModuleClick(
                            "p_message_center",
                            "e_message_center_message",
                            shortLog
                        )
                        // Only unread items are marked read, using the same background handoff as
                        // note clicks.
                        if (item.unRead) {
                            TaskExecutor.execute {
                                NotificationRepository.markRead(item.id)
                            }
                        }
                    }

                    EventTracker.sendModuleView(
                        "p_message_center",
                        "e_message_center_message",
                        shortLog
                    )
                }
            }

            // The red dot is set for every type after the branch, so it follows the item's unread
            // flag.
            containerView.findViewById<View>(R.id.redDot).visibility =
                if (item.unRead) View.VISIBLE else View.GONE
            // The menu builds its labels from the same list, in the same order, as its actions, so
            // the dialog position indexes straight into menu. The cast requires the host to be an
            // XAct.
            itemView.setOnLongClickListener {
                val menu = arrayListOf<Pair<String, Runnable>>(
                    "删除" to Runnable {
                        // The disable call runs through runInBackground, so the dialog callback
                        // returns at once and the row does not wait for the repository.
                        AndroidUtils.runInBackground {
                            NotificationRepository.disableNotification(item.id)
                        }
                    }
                )
                (itemView.context as XAct).dialogBuilder()
                    .items(menu.map { it.first })
                    .itemsCallback(
                        MaterialDialog.ListCallback { _, _, position, _ ->
                            menu[position].second.run()
                        }
                    )
                    .show()
                // Returning true consumes the long press, so the row's regular click listener does
                // not also fire.
                return@setOnLongClickListener true
            }
        }
    }
}
