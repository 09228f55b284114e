package com.weltelor.like.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.common.useractive.repo.UserActivityRepo
import com.weltelor.x.like.data.LikeRelationship
import com.weltelor.x.profile.other.ProfileAct

/**
 * The list of people I liked (MyLikeFragment). Nothing is locked here; with the privilege
 * ([setVip]) each card also shows when that person was last active. A tap opens the profile.
 * The first row the repository seeds shows no card; the last row is a footer.
 */
class LikeAdapter(private val fragment: MyLikeFragment) :
    PagedListAdapter<LikeRelationship, RecyclerView.ViewHolder>(DIFF) {

    private var vip = false

    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    /** Rebinds every card, e.g. after new active times arrived. */
    fun refresh() = notifyDataSetChanged()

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
            LikeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.like_card_item, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LikeViewHolder -> holder.bind(getItem(position))
            is FooterViewHolder -> LikeCardViews.setFooterMargin(holder.itemView, true)
        }
    }

    inner class LikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LikeRelationship?) {
            val user = item?.otherUser
            val activeTime = if (vip) item?.otherUserId?.let { UserActivityRepo.getInstance().myLikeActiveTimes[it] } else null
            LikeCardViews.bind(itemView, user, false, activeTime)
            itemView.setOnClickListener {
                val context = fragment.activity ?: return@setOnClickListener
                context.startActivity(ProfileAct.createIntent(context, user, from = MyLikeFragment.TAG, isFromMyLike = true))
            }
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The row the repository seeds first in the list (otherUserId -1): a full row without a card. */
    class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val TYPE_CARD = 0
        const val TYPE_HEAD = -1
        const val TYPE_FOOTER = -2

        private val DIFF = object : DiffUtil.ItemCallback<LikeRelationship>() {
            override fun areItemsTheSame(oldItem: LikeRelationship, newItem: LikeRelationship) =
                oldItem.otherUserId == newItem.otherUserId

            override fun areContentsTheSame(oldItem: LikeRelationship, newItem: LikeRelationship) =
                oldItem == newItem
        }
    }
}
