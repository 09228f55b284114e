/*
 * Shows the received-likes banner row in a multitype RecyclerView list. The binder inflates
 * item_see_banner and hands each item to the holder. On its first bind, the holder sets a click
 * handler that opens SeeAct and logs a click event. It then observes three RelationshipRepository
 * sources, combined and registered against the adapter's lifecycleOwner. Each emission picks the
 * avatar layout from the total count and the red or white styling from the unread count.
 */
package com.weltelor.x.notification.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.db.user.profile.isWoman
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.like.ui.SeeAct
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.app.utils.withSizeEighth
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * Every holder's observer is registered against this lifecycleOwner, so how long the banner keeps
 * updating depends on that owner's lifecycle.
 */
class SeeBannerAdapter(
        val lifecycleOwner: LifecycleOwner
) : ItemViewBinder<Notification, SeeBannerAdapter.SeeBannerHolder>() {

    override fun onBindViewHolder(holder: SeeBannerHolder, item: Notification) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SeeBannerHolder =
            SeeBannerHolder(inflater.inflate(R.layout.item_see_banner, parent, false))

    /**
     * Declared inner so that bind can reach the enclosing adapter's lifecycleOwner.
     */
    inner class SeeBannerHolder(
            override val containerView: View
    ): RecyclerView.ViewHolder(containerView), LayoutContainer {

        // The click listener and the observer are attached only once per holder.
        private var bound = false

        fun isBound(): Boolean = bound


        // Clearing the flag lets the next bind attach the click listener and a new observer again.
        fun setBound(bound: Boolean) {
            this.bound = bound
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: Notification) {
            // Later binds return here, so views change only through the observer's emissions.
            if (bound) return
            bound = true

            itemView.setOnClickListener {
                // The cast requires the holder's view to carry an Activity context; any other
                // context throws ClassCastException.
                SeeAct.start(itemView.context as Activity)
                EventTracker.sendModuleClick("p_message_center", "e_message_center_see_button")
            }

            // The three values are packed into a Triple, and any element may be null, hence the
            // defaults below.
            combineLatest(RelationshipRepository.getUnreadReceivedLikeCount(),
                    RelationshipRepository.getReceivedLikeCountLive(),
                    RelationshipRepository.getReceivedPendingLikesLive()) { unread, total, likes ->
                Triple(unread, total, likes)
            }.observe(lifecycleOwner, Observer {triple ->
                val pronoun = if (UserRepository.currentUser.isWoman()) "他" else "她"
                // A missing unread count is treated as 0, which selects the white styling.
                val unreadCount = triple.first ?: 0L
                val totalCount = triple.second ?: 0
                // For example, a total of 5 shows the four-avatar row, while a total of 4 shows
                // the single avatar frame.
                if(totalCount >= 5) {
                    containerView.findViewById<RelativeLayout>(R.id.avatar_layout).visibility = View.VISIBLE
                    containerView.findViewById<FrameLayout>(R.id.avatar_only_one_layout).visibility = View.GONE
                    // Avatars load only when at least four pending likes exist. With three, the
                    // four image views keep whatever they showed before.
                    if ((triple.third?.size ?: 0 ) >= 4) {
                        XApp.imageLoader.load(containerView.findViewById<VDraweeView>(R.id.avatar1), triple.third!![0].otherUser.avatarUrl()?.withSizeEighth())
                        XApp.imageLoader.load(containerView.findViewById<VDraweeView>(R.id.avatar2), triple.third!![1].otherUser.avatarUrl()?.withSizeEighth())
                        XApp.imageLoader.load(containerView.findViewById<VDraweeView>(R.id.avatar3), triple.third!![2].otherUser.avatarUrl()?.withSizeEighth())
                        XApp.imageLoader.load(containerView.findViewById<VDraweeView>(R.id.avatar4), triple.third!![3].otherUser.avatarUrl()?.withSizeEighth())
                    }
                } else {
                    containerView.findViewById<RelativeLayout>(R.id.avatar_layout).visibility = View.GONE
                    containerView.findViewById<FrameLayout>(R.id.avatar_only_one_layout).visibility = View.VISIBLE
                    if ((triple.third?.size ?: 0) > 0) {
                        // The first pending like's avatar is requested at the withSizeEighth size
                        // and loaded blurred.
                        XApp.imageLoader.loadBlurred(containerView.findViewById<VDraweeView>(R.id.avatar_only_one_image),
                                triple.third!![0].otherUser.avatarUrl()?.withSizeEighth(), 3, 10)
                    }
                }

                // Styling depends only on the unread count, separately from the layout choice. For
                // example, unread 2 with total 3 gives the single blurred avatar on the red
                // background.
                if (unreadCount > 0) {
                    itemView.background = BaseApplication.me.resources.getDrawable(R.drawable.bg_item_see_banner_red)
                    containerView.findViewById<TextView>(R.id.text_title).setTextColor(BaseApplication.me.resources.getColor(R.color.white))
                    containerView.findViewById<TextView>(R.id.text_title).text = "新增了${unreadCount}个人喜欢了你！"

                    containerView.findViewById<TextView>(R.id.text_subtitle).setTextColor(BaseApplication.me.resources.getColor(R.color.white))
                    containerView.findViewById<TextView>(R.id.text_subtitle).alpha = 0.5f
                    containerView.findViewById<TextView>(R.id.text_subtitle).text = "点击查看${pronoun}们是谁"
                } else {
                    // Without unread likes, the title shows the total formatted by
                    // RelationshipRepository.formatLikeCount.
                    itemView.background = BaseApplication.me.resources.getDrawable(R.drawable.bg_item_see_banner_white)
                    containerView.findViewById<TextView>(R.id.text_title).setTextColor(BaseApplication.me.resources.getColor(R.color.text_color_title))
                    containerView.findViewById<TextView>(R.id.text_title).text = "${RelationshipRepository.formatLikeCount(totalCount)}个喜欢你的人正在等待回应！"

                    containerView.findViewById<TextView>(R.id.text_subtitle).setTextColor(BaseApplication.me.resources.getColor(R.color.text_color_grey))
                    // The alpha is reset because the red branch dims this view to 0.5, and later
                    // emissions can switch branches.
                    containerView.findViewById<TextView>(R.id.text_subtitle).alpha = 1f
                    containerView.findViewById<TextView>(R.id.text_subtitle).text = "点击立刻认识${pronoun}们"
                }

            })

        }
    }
}
