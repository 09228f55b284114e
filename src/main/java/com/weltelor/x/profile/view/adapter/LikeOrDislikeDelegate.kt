/*
 * Binds the action row of a recommended profile for the multitype RecyclerView adapter. The holder
 * looks up the action buttons and the flower-gift views once. Each bind re-attaches the four
 * constructor callbacks as click listeners and shows or hides the flower views from a config flag.
 * It also fills the guide text and the per-flower coin cost, and logs a module-view event. The row
 * keeps its place in the layout but is made invisible when the model's user has blockVerity set.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.util2.TextHelper
import app.ui.viewutil.ViewUtils
import me.drakeet.multitype.ItemViewBinder

/**
 * Every callback takes no arguments, so the delegate never passes the bound user; the caller must
 * know which user the row belongs to.
 */
class LikeOrDislikeDelegate(
    private val onPullWires: () -> Unit,
    private val onDislike: () -> Unit, private val onLike: () -> Unit, private val onSendFlower: () -> Unit
) : ItemViewBinder<LikeOrDislikeDelegate.Model, LikeOrDislikeDelegate.LikeOrDislikeHolder>() {
    data class Model(var user: User)

    override fun onBindViewHolder(holder: LikeOrDislikeHolder, item: Model) {
        holder.pullWires.setOnClickListener { onPullWires() }
        holder.dislike.setOnClickListener { onDislike() }
        holder.like.setOnClickListener { onLike() }
        ViewUtils.setThrottledClickListener(holder.sendFlower) { onSendFlower() }
        //礼物
        if (!ConfigRepository.getInstance().isFlower01Enabled()) {
            holder.sendFlower.visibility = View.GONE
            holder.flowerGuideLayout.visibility = View.GONE
        } else {
            holder.sendFlower.visibility = View.VISIBLE
            holder.flowerGuideLayout.visibility = View.VISIBLE
        }
        /**
         * The same pronoun fills both arguments of the format string.
         */
        val name = UserUtils.peerPronoun(UserRepository.getCurrentUser())
        holder.guideText.text = TextHelper.getFormattedString(
            R.string.wallet_act_flower_sub_text,
            name, name
        )
        /**
         * If there is no charging standard or no flowerPerCost, the safe-call chain yields null
         * and the TextView shows empty text.
         */
        holder.coinNumber.text =
            WalletRepository.getChargingStandard()?.flowerPerCost?.toString()
        /**
         * This is sent on every bind, so rebinding or recycling the row logs the event again.
         */
        EventTracker.sendModuleView("p_recommend_view", "e_flower_explain")

        //  限制用户不可见
        if (item.user.blockVerity) {
            // INVISIBLE keeps the row's space in the list, unlike GONE.
            holder.itemView.visibility = View.INVISIBLE
        } else {
            holder.itemView.visibility = View.VISIBLE
        }
    }

    inner class LikeOrDislikeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pullWires = itemView.findViewById<ImageView>(R.id.suggestPullWires)
        val dislike = itemView.findViewById<ImageView>(R.id.suggestDislike)
        val like = itemView.findViewById<ImageView>(R.id.suggestLike)

        val sendFlower = itemView.findViewById<ImageView>(R.id.sendFlower)
        val flowerGuideLayout = itemView.findViewById<RelativeLayout>(R.id.flowerGuideLayout)
        val guideText = itemView.findViewById<TextView>(R.id.guideText)
        val coinNumber = itemView.findViewById<TextView>(R.id.coinNumber)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LikeOrDislikeHolder =
        LikeOrDislikeHolder(inflater.inflate(R.layout.like_or_dislike_view, parent, false))
}
