package com.weltelor.like.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.common.useractive.repo.UserActivityRepo
import com.weltelor.x.db.user.User
import com.weltelor.x.like.data.ReceiveLikeRelationship
import com.weltelor.x.profile.other.ProfileAct

/**
 * The grid of people who liked me (SeeFragment). Without the see privilege the cards are locked
 * unless the server unlocked that user (unlockType > 0); a tap on a locked card asks to buy, on an
 * open one opens the profile. A card that turns from locked to open flips once; while it flips
 * [isAnimating] is true and the fragment holds back list updates. The first row the repository
 * seeds shows no card; the last row is a footer.
 */
class SeeCardAdapter(private val fragment: SeeFragment) :
    PagedListAdapter<ReceiveLikeRelationship, RecyclerView.ViewHolder>(DIFF) {

    /** The footer leaves a bottom margin when true. */
    var showFootMargin: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemChanged(itemCount - 1)
            }
        }

    /** Users last bound locked, to play the flip when one turns open. */
    private val lockedIds = HashSet<Long>()

    override fun getItemCount(): Int = super.getItemCount() + 1

    override fun getItemViewType(position: Int): Int = when {
        position == itemCount - 1 -> TYPE_FOOTER
        getItem(position)?.otherUserId == -1L -> TYPE_HEAD
        else -> TYPE_CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_FOOTER) {
            FooterViewHolder(LikeCardViews.footer(parent))
        } else if (viewType == TYPE_HEAD) {
            HeadViewHolder(View(parent.context))
        } else {
            SeeCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.like_card_item, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SeeCardViewHolder -> holder.bind(getItem(position))
            is FooterViewHolder -> LikeCardViews.setFooterMargin(holder.itemView, showFootMargin)
        }
    }

    inner class SeeCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var relation: ReceiveLikeRelationship? = null

        fun getUser(): User? = relation?.otherUser

        fun bind(item: ReceiveLikeRelationship?) {
            relation = item
            val user = item?.otherUser
            val id = item?.otherUserId
            val locked = !fragment.isSeeVip() && (user?.unlockType ?: 0) <= 0
            val activeTime = id?.let { UserActivityRepo.getInstance().likeActiveTimes[it] }
            LikeCardViews.bind(itemView, user, locked, activeTime)
            if (id != null) {
                if (locked) {
                    lockedIds.add(id)
                } else if (lockedIds.remove(id)) {
                    flip()
                }
            }
            itemView.setOnClickListener {
                val current = relation?.otherUser ?: return@setOnClickListener
                if (!fragment.isSeeVip() && current.unlockType <= 0) {
                    fragment.checkVipLimit(current.unlockType)
                } else {
                    itemView.context.startActivity(ProfileAct.createIntent(itemView.context, current, from = SeeFragment.TAG))
                }
            }
        }

        private fun flip() {
            animating++
            itemView.rotationY = 0f
            itemView.animate().rotationY(360f).setDuration(FLIP_MILLIS).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    itemView.animate().setListener(null)
                    itemView.rotationY = 0f
                    animating--
                }
            }).start()
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The row the repository seeds first in the list (otherUserId -1): a full row without a card. */
    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val TYPE_CARD = 0
        const val TYPE_HEAD = -1
        const val TYPE_FOOTER = -2
        private const val FLIP_MILLIS = 600L

        /** Cards flipping now; main-thread only, like the animations. */
        private var animating = 0

        @JvmStatic
        fun isAnimating(): Boolean = animating > 0

        private val DIFF = object : DiffUtil.ItemCallback<ReceiveLikeRelationship>() {
            override fun areItemsTheSame(oldItem: ReceiveLikeRelationship, newItem: ReceiveLikeRelationship) =
                oldItem.otherUserId == newItem.otherUserId

            override fun areContentsTheSame(oldItem: ReceiveLikeRelationship, newItem: ReceiveLikeRelationship) =
                oldItem == newItem
        }
    }
}
