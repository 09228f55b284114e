/*
 * Binds a group feed row for a GroupActivity in a multitype RecyclerView list, with an optional
 * preview of one top post beneath it. The delegate inflates the row layout, and onBindViewHolder
 * hands each Model to ActivityViewHolder.bind. That method fills the activity header and wires the
 * row click to onClickItem, then either hides the post section or fills it and calls bindImages.
 * Because holders are recycled, bind sets the text or visibility of every conditional view on each
 * call, so nothing from a previously bound item stays on screen.
 */
package com.weltelor.x.group.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.data.quarterSizeUrl
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.Post
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.x.utils.image.applyBoldSpan
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.x.view.AvatarView
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class GroupActivityDelegate(
    val onClickItem: (data: GroupActivity) -> Unit
) : ItemViewBinder<GroupActivityDelegate.Model, GroupActivityDelegate.ActivityViewHolder>() {

    /**
     * A null topPost makes bind hide the avatar, content and image sections of the row. A non-null
     * topPost fills them.
     */
    data class Model(
        var groupActivity: GroupActivity,
        var topPost: Post? = null
    )

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ActivityViewHolder {
        val itemView = inflater.inflate(R.layout.item_group_feed_activitys, parent, false)
        return ActivityViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: ActivityViewHolder, item: Model) {
        holder.bind(item)
    }

    /**
     * Declared inner so that the click listener can reach the enclosing delegate's onClickItem.
     */
    inner class ActivityViewHolder(
        override val containerView: View,
    ): RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Assigned at the start of bind. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var model: Model

        fun bind(item: Model) {
            model = item
            val activity = item.groupActivity
            // This label is a fixed string and does not depend on the item.
            containerView.findViewById<TextView>(R.id.typeText)
                .also {
                    it.text = "话题讨论"
                }
            containerView.findViewById<TextView>(R.id.titleText)
                .also {
                    it.text = activity.title
                }
            // The listener is replaced on every bind, so a recycled holder reports the activity it
            // currently shows.
            itemView.setOnClickListener {
                onClickItem.invoke(activity)
            }

            containerView.findViewById<SimpleDraweeView>(R.id.item_group_feed_activitys_image).also {
                it.setImageUrl(activity.background)
            }
            // Runs only when both counts are non-null; otherwise the tips text stays empty.
            containerView.findViewById<TextView>(R.id.item_group_feed_activitys_tips).text = ""
            ifAllNotNull(activity.participateNum, activity.postNum) { participateNum, postNum ->
                containerView.findViewById<TextView>(R.id.item_group_feed_activitys_tips)
                    .also {
                        // For example, participateNum 12 and postNum 5 give "12次讨论 · 5个帖子".
                        it.text = "${participateNum}次讨论 · ${postNum}个帖子"
                    }
            }

            // The early return skips the rest of bind, including bindImages, so a row with no top
            // post shows only the activity header.
            val top = model.topPost ?: run {
                containerView.findViewById<LinearLayout>(R.id.item_group_feed_activitys_post_avatar).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.item_group_feed_activitys_post_content).visibility = View.GONE
                containerView.findViewById<RelativeLayout>(R.id.item_group_feed_activitys_post_image_root).visibility = View.GONE
                return
            }
            // These views must be made visible again because a recycled holder may have hidden
            // them while showing an item without a top post.
            containerView.findViewById<LinearLayout>(R.id.item_group_feed_activitys_post_avatar).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.item_group_feed_activitys_post_content).visibility = View.VISIBLE
            containerView.findViewById<RelativeLayout>(R.id.item_group_feed_activitys_post_image_root).visibility = View.VISIBLE
            // The URL is null when either userInfo or its avatar is null.
            containerView.findViewById<AvatarView>(R.id.item_group_feed_activitys_avatar).bindAvatar(
                top.userInfo?.avatar?.url
            )
            containerView.findViewById<TextView>(R.id.item_group_feed_activitys_post_nike)
                .also {
                    it.text = top.userInfo?.name
                }
            containerView.findViewById<TextView>(R.id.item_group_feed_activitys_post_tips)
                .also {
                    // For example, thumbsUpNum 3 and commentsNum 7 give "3赞 · 7评论".
                    it.text = "${top.thumbsUpNum}赞 · ${top.commentsNum}评论"
                }
            containerView.findViewById<TextView>(R.id.item_group_feed_activitys_post_content)
                .also {
                    // The full text and the title go to applyBoldSpan. With a null title, the text
                    // starts with a space and the title argument is an empty string.
                    it.applyBoldSpan((top.title ?: "") + " " + top.textContent, top.title ?: "")
                }
            bindImages(top)
        }

        // Shows up to three of the post's images.
        private fun bindImages(top: Post) {
            val images = top.images
            // A null or empty list hides the image area, which overrides the VISIBLE that bind set
            // just before.
            if (images.isNullOrEmpty()) {
                containerView.findViewById<RelativeLayout>(R.id.item_group_feed_activitys_post_image_root).visibility = View.GONE
                return
            }

            containerView.findViewById<RelativeLayout>(R.id.item_group_feed_activitys_post_image_root).also {
                // The three-image layout is inflated into this root on every bind. Clearing the
                // root first stops recycled rows from stacking one copy per bind.
                it.removeAllViews()
            }

            containerView.findViewById<RelativeLayout>(R.id.item_group_feed_activitys_post_image_root).apply {
                visibility = View.VISIBLE
            }.let { root ->
                val threePicLayout = LayoutInflater.from(BaseApplication.instance).inflate(
                    R.layout.group_item_image_three,
                    root
                )
                // INVISIBLE rather than GONE keeps each unused slot's space. For example, two
                // images fill the first two slots and leave the third blank but still sized.
                threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfOne).visibility = View.INVISIBLE
                threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTwo).visibility = View.INVISIBLE
                threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTree).visibility = View.INVISIBLE

                if (images.isNotEmpty()) {
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfOne).visibility = View.VISIBLE
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfOne).setImageUrl(images[0].quarterSizeUrl())
                }
                if (images.size > 1) {
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTwo).visibility = View.VISIBLE
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTwo).setImageUrl(images[1].quarterSizeUrl())
                }
                // Any images after the third are ignored.
                if (images.size > 2) {
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTree).visibility = View.VISIBLE
                    threePicLayout.findViewById<SimpleDraweeView>(R.id.threeOfTree).setImageUrl(images[2].quarterSizeUrl())
                }
            }
        }
    }
}
