/*
 * Shows a list of users as flip cards, with a banner row for any user whose id is negative.
 * updateData supplies the list and the number of unlocks left, and each bind picks a face from
 * isSeeVip and the user's unlockType. A locked card shows a blurred back; tapping it uses one
 * unlock, flips the card over 500 ms, marks the user as seen for otherUser and sends a tracking
 * event. All cards share one unlock counter, and the counter only goes down until the next
 * updateData.
 */
package com.weltelor.like.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.view.UserNameView
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView

/**
 * isSeeVip shows every card's front face. otherUser is the teammate: it chooses the banner's
 * pronoun, becomes the profile's recommendation target, and is the owner passed to
 * markSinglesSeen.
 */
class SinglesSeeAdapter(val lifecycleOwner: LifecycleOwner, val isSeeVip: Boolean, val otherUser: User) :
    RecyclerView.Adapter<SinglesSeeAdapter.SinglesSeeHolder>() {

    /**
     * The list is held by reference, not copied. A null list counts as empty.
     */
    private var users: List<User>? = null

    /**
     * This is one counter for the whole adapter, so unlocking one card lowers the count seen by
     * every card.
     */
    private var remainingUnlocks: Long = 0

    /**
     * This removes from the list given to updateData in place. It does nothing when that list is
     * not an ArrayList or is null. An empty ArrayList makes removeAt(0) throw.
     */
    private fun removeFirstUser() {
        (users as? ArrayList<*>)?.apply {
            removeAt(0)
            notifyDataSetChanged()
        }
    }

    /**
     * The counter is replaced here, which drops any decrements made by earlier taps.
     */
    fun updateData(users: List<User>?, remainingUnlocks: Long) {
        this.users = users
        this.remainingUnlocks = remainingUnlocks
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SinglesSeeHolder {
        val view = when (viewType) {
            TYPE_BANNER -> LayoutInflater.from(parent.context)
                .inflate(R.layout.singles_see_banner, parent, false)
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.singles_see_card_item, parent, false)
        }
        return SinglesSeeHolder(view)
    }

    override fun onBindViewHolder(holder: SinglesSeeHolder, position: Int) {
        val viewType = getItemViewType(position)
        // users!! is only reached when getItemCount is above zero, and that needs a non-null list.
        holder.bindUser(viewType, users!![position], lifecycleOwner)
    }

    override fun getItemCount(): Int {
        return users?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null id counts as 0, so it becomes a card. For example, id -1 gives TYPE_BANNER and id
        // 0 gives TYPE_CARD.
        val id = users!![position].id ?: 0L
        return when {
            id < 0 -> TYPE_BANNER
            else -> TYPE_CARD
        }
    }
    /**
     * Holders are recycled, so each face function sets every view property the other face changes.
     */
    inner class SinglesSeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        @SuppressLint("SetTextI18n")
        fun bindUser(viewType: Int, user: User, lifecycleOwner: LifecycleOwner) {
            if (viewType == TYPE_BANNER) {
                // The pronoun follows the gender of otherUser. The return skips all the card
                // logic, which needs views the banner layout does not have.
                itemView.findViewById<TextView>(R.id.tip_text).text = "解锁卡片并推荐给${if (UserUtils.isMale(otherUser)) "他" else "她"}，每天1次机会"
                return
            }
            val activity = itemView.context as SinglesSeeAct
            // This is a local copy shared by both faces and their listeners. A flip sets it to 1
            // only for this binding and leaves user.unlockType unchanged.
            var unlockType = user.unlockType

            fun frontFace() {
                itemView.setOnClickListener {
                    // Only VIP viewers or unlockType 2 open the plain card profile. A card
                    // unlocked with a daily chance, type 1, opens the member view, where the
                    // profile can be recommended to the teammate otherUser.
                    if (isSeeVip || unlockType == 2) {
                        activity.startActivity(
                            ProfileAct.createIntent(
                                activity,
                                user,
                                from = "USER_CARD"
                            )
                        )
                    } else {
                        //普通成员查看队友单身的资料
                        activity.startActivity(
                            ProfileAct.createIntent(
                                activity, user,
                                from = "member_see_card", toRecommendUser = otherUser,
                            )
                        )
                    }
                    // is_visible 1 marks a tap on a front face. The unlock path in backFace sends
                    // 0.
                    EventTracker.sendModuleClick(
                        "p_myteam_member_see_list",
                        "e_myteam_member_see_card",
                        arrayMapOf(
                            "is_visible" to 1,
                            "team_member_see_user_id" to user.id
                        )
                    )
                }
                UserUtils.avatarUrl(user)
                    ?.let { ImageUrls.withSizeHalf(it) }?.let {
                        XApp.imageLoader
                            .load(itemView.findViewById<VDraweeView>(R.id.profileAvatar), it)
                    }
                // These rotations go back to 0 because backFace may have left this recycled view
                // turned to 180.
                itemView.rotationY = 0f
                itemView.findViewById<TextView>(R.id.onlineText).rotationY = 0f
                itemView.findViewById<TextView>(R.id.offlineText).rotationY = 0f
                val name = itemView.findViewById<UserNameView>(R.id.name)
                name.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.info).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.foregroundWhiteLine).visibility =
                    View.GONE
                itemView.findViewById<View>(R.id.foreground).visibility = View.VISIBLE

                name.setNameStyle(16f, bold = false)
                name.setUserInfo(
                    user.info?.name,
                    UserUtils.isVerified(user),
                    UserUtils.isVip(user),
                    color = name.context.resources.getColor(R.color.white)
                )
                itemView.findViewById<TextView>(R.id.info).text =
                    "${UserUtils.getAge(user)}岁·${UserUtils.getHeight(user)}·${UserUtils.getCity(user)}"
                // 用每日机会解锁的卡片显示解锁标记
                if (unlockType == 1) {
                    itemView.findViewById<ImageView>(R.id.iv_unlock).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_unlock).visibility = View.GONE
                }
            }

            fun backFace() {
                itemView.setOnClickListener {
                    when {
                        // Zero or a negative count blocks the unlock and leaves the card
                        // unchanged.
                        remainingUnlocks <= 0 -> ToastUtil.showShortToast("今日解锁次数已用完")
                        else -> {
                            // Clearing the listener before the flip stops a second tap from using
                            // another unlock while the animation runs.
                            remainingUnlocks--
                            itemView.setOnClickListener(null)
                            //翻转的
                            val animator =
                                ObjectAnimator.ofFloat(itemView, "rotationY", 180f, 0f)
                                    .setDuration(500)
                            animator.start()
                            // The listener is added after start(), so it only acts from the next
                            // frame on.
                            animator.addUpdateListener { valueAnimator ->
                                val value = valueAnimator.animatedValue
                                // 翻到一半时切换为已解锁的正面
                                if (unlockType == 0 && value is Float && value <= 90f) {
                                    unlockType = 1
                                    itemView.findViewById<TextView>(R.id.offlineText).rotationY =
                                        0f
                                    itemView.findViewById<TextView>(R.id.onlineText).rotationY = 0f
                                    itemView.findViewById<LinearLayout>(R.id.foregroundWhiteLine).rotationY =
                                        0f
                                    // frontFace sets a new click listener and shows the badge. The
                                    // animator keeps setting itemView.rotationY until it reaches
                                    // 0.
                                    frontFace()
                                }
                            }
                            //标记为已看到
                            RelationshipRepository.markSinglesSeen(otherUser.id!!, arrayListOf(user.id!!))
                            //打点
                            EventTracker.sendModuleClick(
                                "p_myteam_member_see_list",
                                "e_myteam_member_see_card",
                                arrayMapOf(
                                    "is_visible" to 0,
                                    "team_member_see_user_id" to user.id
                                )
                            )
                        }
                    }
                }
                // The card is mirrored by turning it to 180. The text views and white line are
                // turned to -180 so that, added to the parent's 180, they read normally on the
                // back.
                itemView.rotationY = 180f
                itemView.findViewById<TextView>(R.id.onlineText).rotationY = -180f
                itemView.findViewById<TextView>(R.id.offlineText).rotationY = -180f
                itemView.findViewById<LinearLayout>(R.id.foregroundWhiteLine).rotationY = -180f
                UserUtils.avatarUrl(user)?.let { url ->
                    ImageUrls.withSizeHalf(url)?.let {
                        // The back shows a blurred, half-size avatar, and name, info and
                        // foreground are hidden.
                        XApp.imageLoader.loadBlurred(
                            itemView.findViewById<VDraweeView>(R.id.profileAvatar), it, 3, 50
                        )
                    }
                }
                itemView.findViewById<UserNameView>(R.id.name).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.info).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.foregroundWhiteLine).visibility =
                    View.VISIBLE
                itemView.findViewById<View>(R.id.foreground).visibility = View.GONE
            }

            // The front shows for a VIP viewer or any positive unlockType. Only zero or less shows
            // the back.
            if (isSeeVip || unlockType > 0) {
                frontFace()
            } else {
                backFace()
            }
            val onlineText = TimeHelper.onlineStatusText(user.activeTime)
            // The text is matched exactly against the active-online string. A match uses
            // onlineText and any other status uses offlineText. Both views are set on every bind
            // so a recycled holder keeps no old visibility.
            if (itemView.findViewById<TextView>(R.id.onlineText).context.getString(R.string.online_status_text_active_online) == onlineText) {
                itemView.findViewById<TextView>(R.id.onlineText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.offlineText).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.onlineText).text = onlineText
            } else {
                itemView.findViewById<TextView>(R.id.onlineText).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.offlineText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.offlineText).text = onlineText
            }
            // This sets the badge on both faces. On a back face unlockType is not 1, so the badge
            // is hidden.
            if (unlockType == 1) {
                itemView.findViewById<ImageView>(R.id.iv_unlock).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_unlock).visibility = View.GONE
            }

        }
    }


    companion object{
        /**
         * These values match the negative-id test in getItemViewType and choose the layout in
         * onCreateViewHolder.
         */
        const val TYPE_BANNER = -1
        const val TYPE_CARD = 0
    }

}
