/*
 * Binds comment and reply notifications into recycled list rows for a multitype adapter.
 * onCreateViewHolder inflates the shared notification layout and wraps it in CommentNotifyHolder,
 * and onBindViewHolder hands each item to the holder's bind. bind fills in the avatar, the
 * optional content image, the name, the time, the unread dot and the text. For reply
 * notifications, bind then restyles the text through highlightMention, which uses findMentionRange
 * to find a #name# pair. Clicks on the row, avatar or name open the post detail, and bind sends a
 * view event each time it runs.
 */
package com.weltelor.x.group.feed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.group.PostNotifyAct
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.group.data.getAvatarUrl
import com.weltelor.x.group.data.getHeadImageUrl
import com.weltelor.x.group.data.getNotifyName
import com.weltelor.x.group.data.hasAnyVip
import com.weltelor.x.group.data.isMvip
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.view.UserNameView
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * The lifecycle owner is only passed on to each holder created here.
 */
class CommentNotifyBinder(private val lifecycleOwner: LifecycleOwner) :
    ItemViewBinder<GroupNotify, CommentNotifyBinder.CommentNotifyHolder>() {

    override fun onBindViewHolder(holder: CommentNotifyHolder, item: GroupNotify) {
        // adapterPosition is the holder's position in the adapter at the moment of binding.
        holder.bind(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentNotifyHolder {
        val itemView = inflater.inflate(R.layout.group_notification_item_noraml, parent, false)
        return CommentNotifyHolder(lifecycleOwner, itemView)
    }


    class CommentNotifyHolder(
        private val lifecycleOwner: LifecycleOwner,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bind(groupNotify: GroupNotify, position: Int) {

            XApp.imageLoader.load(itemView.findViewById(R.id.imageOther), groupNotify.getAvatarUrl())
            // An empty head image URL hides the content image; INVISIBLE rather than GONE keeps
            // its space, so the rest of the row does not move.
            if (groupNotify.getHeadImageUrl().isNotEmpty()) {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.VISIBLE
                XApp.imageLoader.load(itemView.findViewById(R.id.contentImage), groupNotify.getHeadImageUrl())
            } else {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.INVISIBLE
            }

            val userNameView = itemView.findViewById<UserNameView>(R.id.userName)
            userNameView.setNameStyle(16f, false, false)
            val userName = groupNotify.getNotifyName()
            userNameView.setUserInfo(
                userName, groupNotify.hasAnyVip(),
                groupNotify.isMvip(),
                color = itemView.context.resources.getColor(R.color.group_blue)
            )

            groupNotify.createdTime?.let {
                itemView.findViewById<TextView>(R.id.timeView).text = TimeHelper.formatRecentDate(it)
            }

            // The red dot shows only when unRead is exactly true; a null value counts as read.
            itemView.findViewById<View>(R.id.notifyRedDot).visibility = if (groupNotify.unRead == true) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The plain content is set first; for reply notifications highlightMention may replace
            // it below, and otherwise this text stays.
            itemView.findViewById<TextView>(R.id.contentText).text = groupNotify.content
            itemView.setOnClickListener {
                getPostActivity().run {
                    startActivity(
                        PostDetailAct.createIntent(
                            context = itemView.context,
                            postId = groupNotify.postId!!,
                            commentId = groupNotify.commentId ?: 0L
                        )
                    )
                    // The click event is sent only from the whole-row click, not from the avatar
                    // or name clicks that go through openPostDetail.
                    EventTracker.sendModuleClick(pageId(), "e_group_inform_comment")
                }

            }

            // Only reply notifications get the mention highlighting; for any other type, or a null
            // type, the plain text stays.
            groupNotify.notifyType?.takeIf {
                it == GroupNotify.NOTIFY_TYPE_REPLY
            }?.run {
                highlightMention(groupNotify)
            }

            itemView.findViewById<VDraweeView>(R.id.imageOther).setOnClickListener {
                openPostDetail(groupNotify)
            }

            userNameView.setOnClick {
                openPostDetail(groupNotify)
            }
            // This is sent on every bind, so a row that is rebound while scrolling reports another
            // view.
            EventTracker.sendModuleView(getPostActivity().pageId(), "e_group_inform_comment")
        }

        // Removes the '#' marks around the mentioned user's name and colors the name.
        private fun highlightMention(notify: GroupNotify) {
            // Null or empty content leaves the plain text that bind already set.
            if (notify.content.isNullOrEmpty()) {
                return
            }
            val content = notify.content!!
            val range = findMentionRange(content) ?: return
            val userName = content.substring(range.first + 1, range.second)
            // The text is restyled only when the name between the marks equals toUserInfo's name;
            // otherwise it stays as set, marks included.
            if (userName != notify.toUserInfo?.name) {
                return
            }
            // For "hi #Bob# ok" the range is (3, 7), userName is "Bob" and newStr is "hi Bob ok".
            val newStr = content.substring(0, range.first) +
                    userName +
                    content.substring(range.second + 1, content.length)

            SpannableString(newStr).run {

                // With the first mark dropped, the name starts at range.first and ends just before
                // range.second - 1; in the example the span is 3 to 6, covering exactly "Bob".
                setSpan(
                    ForegroundColorSpan(getPostActivity().resources.getColor(R.color.group_blue)),
                    range.first, range.second - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.contentText).text = this
            }
        }

        // Indexes of the first two '#' characters, or null if there are fewer than two.
        private fun findMentionRange(s: String): Pair<Int, Int>? {
            if (s.isEmpty()) return null
            val index = s.indexOf("#")
            // A '#' in the last position leaves no room for a second one, so the pair counts as
            // missing.
            val secondHashIndex = if (index == -1 || s.length <= index + 1) {
                -1
            } else {
                s.indexOf("#", index + 1)
            }
            if (index == -1 || secondHashIndex == -1) {
                return null
            }
            // For "a#b#c#" this returns (1, 3); any later marks are ignored.
            return index to secondHashIndex
        }

        /**
         * Used by the avatar and name clicks; it opens the same screen as the row click but sends
         * no click event.
         */
        private fun openPostDetail(notify: GroupNotify) {
            getPostActivity().run {
                startActivity(
                    PostDetailAct.createIntent(
                        context = itemView.context,
                        postId = notify.postId!!,
                        commentId = notify.commentId ?: 0L
                    )
                )
            }
        }

        private fun getPostActivity(): PostNotifyAct {
            // The row's context must be a PostNotifyAct; any other host makes this cast throw.
            return itemView.context as PostNotifyAct
        }
    }

}
