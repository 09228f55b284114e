/*
 * Binds notifications that are tracked with the praise event ids into list rows for a multitype
 * adapter. onCreateViewHolder inflates the row and wraps it in NormalNotifyHolder, and
 * onBindViewHolder passes each item to bind. bind fills in the avatar, the optional content image,
 * the name, the plain content, the time and the unread dot. Unlike the comment binder, it shows
 * the text without mention highlighting and opens post detail without a comment id. Clicks on the
 * row, avatar or name open the post detail, and bind sends a view event on every run.
 */
package com.weltelor.x.group.feed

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
class NormalNotifyBinder(private val lifecycleOwner: LifecycleOwner) :
    ItemViewBinder<GroupNotify, NormalNotifyBinder.NormalNotifyHolder>() {

    override fun onBindViewHolder(holder: NormalNotifyHolder, item: GroupNotify) {
        // adapterPosition is the holder's position in the adapter at the moment of binding.
        holder.bind(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NormalNotifyHolder {
        // This is the same layout resource that CommentNotifyBinder uses, so both row kinds share
        // the same view ids.
        val itemView = inflater.inflate(R.layout.group_notification_item_noraml, parent, false)
        return NormalNotifyHolder(lifecycleOwner, itemView)
    }


    class NormalNotifyHolder(
        private val lifecycleOwner: LifecycleOwner,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bind(groupNotify: GroupNotify, position: Int) {
            XApp.imageLoader.load(itemView.findViewById(R.id.imageOther), groupNotify.getAvatarUrl())
            // An empty head image URL hides the content image; INVISIBLE keeps its space, so the
            // row layout stays the same.
            if (groupNotify.getHeadImageUrl().isNotEmpty()) {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.VISIBLE
                XApp.imageLoader.load(itemView.findViewById(R.id.contentImage), groupNotify.getHeadImageUrl())
            } else {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.INVISIBLE
            }
            val userNameView = itemView.findViewById<UserNameView>(R.id.userName)
            userNameView.setNameStyle(16f, false, false)
            val userName = groupNotify.getNotifyName()
            // The third argument is fixed to false here, where the comment binder passes isMvip().
            userNameView.setUserInfo(
                userName, groupNotify.hasAnyVip(), false,
                color = itemView.context.resources.getColor(R.color.group_blue)
            )
            itemView.findViewById<TextView>(R.id.contentText).text = groupNotify.content

            groupNotify.createdTime?.let {
                itemView.findViewById<TextView>(R.id.timeView).text = TimeHelper.formatRecentDate(it)
            }

            // The red dot shows only when unRead is exactly true; a null value counts as read.
            itemView.findViewById<View>(R.id.notifyRedDot).visibility = if (groupNotify.unRead == true) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.setOnClickListener {
                getPostActivity().run {
                    // postId must be non-null when the row is clicked, or the click throws; no
                    // comment id is passed here.
                    startActivity(PostDetailAct.createIntent(itemView.context, groupNotify.postId!!))
                    // The click event is sent only from the whole-row click, not from the avatar
                    // or name clicks.
                    EventTracker.sendModuleClick(pageId(), "e_group_inform_praise")
                }
            }

            itemView.findViewById<VDraweeView>(R.id.imageOther).setOnClickListener {
                openPostDetail(groupNotify)
            }

            userNameView.setOnClick {
                openPostDetail(groupNotify)
            }
            // This is sent on every bind, so a row that is rebound while scrolling reports another
            // view.
            EventTracker.sendModuleView(getPostActivity().pageId(), "e_group_inform_praise")
        }

        /**
         * Used by the avatar and name clicks; it opens the same screen as the row click but sends
         * no click event.
         */
        private fun openPostDetail(groupNotify: GroupNotify) {
            getPostActivity().run {
                startActivity(PostDetailAct.createIntent(itemView.context, groupNotify.postId!!))
            }
        }

        private fun getPostActivity(): PostNotifyAct {
            // The row's context must be a PostNotifyAct; any other host makes this cast throw.
            return itemView.context as PostNotifyAct
        }
    }

}
