/*
 * Drives the swipeable recommendation card screen on top of BaseRecommendFragment, with the logic
 * living in a lazily created SuggestViewModel. The CardSwipeListener from createSwipeListener runs
 * each card's lifecycle: onSwiping fades and slides the like or dislike overlay while the card is
 * dragged. onCardShown stores the shown card's user in viewModel.currentUser and then sets up
 * analytics, the VIP buy button, the bottom action bar, the verification banner and the flower
 * guide trigger. onSwiped hands the result to the view model and resets that card's profile list.
 * The bottom action bar (newActionRoot) is set once in onCardShown and then kept in step with
 * scrolling by RecommendScrollListener through a VisibleRangeTracker.
 */
package com.weltelor.x.main.recommends.recommend

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.RelativeGuide
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.db.user.profile.requiresVip
import com.weltelor.group.detail.VisibleRangeTracker
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeDirection
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeListener
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.profile.view.ProfileView
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.dpToPx
import kotlinx.android.synthetic.main.suggest_fragment.*
import kotlin.math.abs

class SuggestFragment : BaseRecommendFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): SuggestFragment = SuggestFragment()
    }

    /**
     * Created on first access through the base fragment's viewModelFactory, so the same
     * SuggestViewModel instance serves every listener below.
     */
    override val viewModel by lazy { ViewModelProvider(this, viewModelFactory).get(SuggestViewModel::class.java) }

    override fun createSwipeListener(): SwipeListener = CardSwipeListener()

    inner class CardSwipeListener : SwipeListener {

        override fun isSwipeAllowed(swipeModel: SwipeModel): Boolean {
            // The activity is cast to XAct, so this fails if the fragment is hosted by any other
            // activity type.
            return viewModel.checkSwipeLimit(activity as XAct, swipeModel)
        }

        override fun onSwiping(view: View, direction: Int, offset: Float) {
            // Each card view carries its SwipeModel and view holder as tags, which both casts here
            // need.
            val swipeModel = view.getTag(R.id.swipe_model) as SwipeModel
            val viewHolder = view.getTag(R.id.swipe_view_holder) as RecommendSwipeAdapter.CardViewHolder
            viewHolder.onSwipe(swipeModel, offset)

            // Cards whose relationType is 5 still get viewHolder.onSwipe, but they leave the like
            // and dislike overlays untouched.
            if (swipeModel.relationType == 5) return

            // Drags under 5% of the range count as no direction and hide both overlays.
            if (abs(offset) < 0.05) {
                new_dislike_icon.alpha = 0f
                new_like_icon.alpha = 0f
            } else {
                // Scaling by 2.5 makes the overlay fully visible at a 0.4 offset; an offset of 0.2
                // gives alpha 0.5 and half of the icon's slide.
                val realOffset = offset * 2.5f
                if (direction == SwipeDirection.RIGHT) {
                    // The relationType picks the right-swipe artwork: 17 and 21 use their own
                    // animators, and every other value uses the plain like icon.
                    when (swipeModel.relationType) {
                        17 -> {
                            new_like_icon.setImageResource(R.drawable.flower_recommend_animator)
                        }
                        21 -> {
                            new_like_icon.setImageResource(R.drawable.note_recommend_animator)
                        }
                        else -> {
                            new_like_icon.setImageResource(R.drawable.recommend_like)
                        }
                    }

                    new_like_icon.alpha = realOffset
                    new_dislike_icon.alpha = 0f

                    // The like icon slides left, by up to halfWidth - dislikeIconCenter once
                    // realOffset reaches 1, while the dislike icon below mirrors this to the
                    // right.
                    new_like_icon.translationX =
                        -(halfWidth - dislikeIconCenter) * realOffset.coerceAtMost(1f)

                } else {
                    new_like_icon.alpha = 0f
                    new_dislike_icon.alpha = realOffset
                    new_dislike_icon.translationX =
                        (halfWidth - dislikeIconCenter) * realOffset.coerceAtMost(1f)
                }

            }
        }

        override fun onCardShown(cardItemView: View) {
            // Keeps the shown card's root view and user on the view model so the later swipe and
            // guide handlers act on this card.
            viewModel.rootView = cardItemView

            cardItemView.getTag(R.id.swipe_view_holder)?.let {
                viewModel.currentUser = (it as RecommendSwipeAdapter.CardViewHolder).item.userCardModel?.user
                if (viewModel.currentUser != null) {

                    // Only when the config flag is on and the profile view has a non-null tipMsg
                    // is the note button view logged, with note_is_special set to 1 for a
                    // non-empty message and 0 for an empty one.
                    if (ConfigRepository.getInstance().isNotificationOpen2) {
                        val tipMsg = cardItemView.rootView.findViewById<ProfileView>(R.id.profileView).tipMsg
                        if (tipMsg != null) {
                            EventTracker.sendModuleView(
                                "p_recommend_view", "e_recommend_note_button",
                                mapOf(
                                    "note_is_special"
                                            to if (tipMsg.isNotEmpty()) 1 else 0
                                )
                            )
                        }
                    }
                    // 埋点：此时展示我的声音
                    if (UserUtils.hasVoice(viewModel.currentUser)) {
                        EventTracker.sendModuleView(
                            "p_recommend_view", "e_my_voice",
                            arrayMapOf<String, Any?>("other_uid" to viewModel.currentUser?.id)
                        )
                    }
                }

                // Reported as show_like_mark: 1 when isActiveUserByGenderProperty holds for the
                // shown user, otherwise 0.
                val fromRewardModule =
                    if (UserUtils.isActiveUserByGenderProperty(viewModel.currentUser)) 1 else 0
                EventTracker.sendModuleView(
                    pageId(),
                    "e_user_card_show",
                    arrayMapOf<String, Any?>(
                        "other_uid" to viewModel.currentUser?.id,
                        "show_like_mark" to fromRewardModule
                    )
                )

                // 显示充值默认
                if (viewModel.currentUser.requiresVip())
                    suggest_fragment_vip_buy.visibility = View.VISIBLE
                else
                    suggest_fragment_vip_buy.visibility = View.GONE

                val profileView = it.rootView.findViewById<ProfileView>(R.id.profileView)
                val profileRv = profileView.findViewById<RecyclerView>(R.id.profileRv)
                // The adapter is used both to rebind the list later and to find the second-to-last
                // item position.
                val adapter = profileRv.adapter!!

                // Users who need VIP, or a pending limit dialog, get no action bar; clearing
                // scroll listeners stops an earlier tracker from showing it again.
                if (viewModel.currentUser.requiresVip() ||
                    viewModel.shouldShowLimitDialog()
                ) {
                    newActionRoot.visibility = View.GONE
                    profileRv.clearOnScrollListeners()
                } else {
                    // Each shown card gets its own tracker, whose listener shows or hides the
                    // action bar as the profile list scrolls.
                    val tracker = VisibleRangeTracker()
                    tracker.attach(profileRv)
                    tracker.setListener(RecommendScrollListener(adapter, cardItemView))

                    val lastItemVisiblePos =
                        (profileRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                    // isSwipeLocked is a one-shot flag: it forces the bar visible once and is
                    // cleared at the same time.
                    if (viewModel.isSwipeLocked) {
                        viewModel.isSwipeLocked = false
                        newActionRoot.visibility = View.VISIBLE
                        newActionRoot.alpha = 1f
                    } else if (lastItemVisiblePos >= adapter.itemCount - 2) {
                        newActionRoot.visibility = View.GONE
                        newActionRoot.alpha = 0f
                    } else {
                        newActionRoot.visibility = View.VISIBLE
                        newActionRoot.alpha = 1f
                    }
                }

                // 页面布局完成后，弹出花礼引导
                val flowGuideTextView =
                    activity!!.findViewById<View>(R.id.item_subtitle)
                // If the subtitle view is already laid out with no pending layout, the flower
                // guide is posted at once; otherwise LayoutReadyListener posts it after the next
                // layout.
                if (ViewCompat.isLaidOut(flowGuideTextView) && !flowGuideTextView.isLayoutRequested) {
                    viewModel.showFlowerGuideLiveData.postValue(Unit)
                } else {
                    flowGuideTextView.addOnLayoutChangeListener(LayoutReadyListener(cardItemView))
                }

                // Logs the stay event, shows the verification banner and sets blockVerity on the
                // shown user, then rebinds the profile list so the change is drawn.
                if (viewModel.shouldShowLimitDialog()) {
                    EventTracker.sendModuleView(
                        pageId(),
                        "e_recommend_identification_stay_button"
                    )
                    verityLayout.visibility = View.VISIBLE
                    // Users passing isFullHigh get the no-limit wording; others see
                    // recommendBaseLimit minus 10 for an active 2019 VIP or minus 20 otherwise, so
                    // a base of 50 shows 40 or 30.
                    if (UserUtils.isFullHigh(UserRepository.getCurrentUser())) {
                        verityButton.text = getString(R.string.real_name_verity_add_no_limit_num)
                    } else {
                        val limit = if (UserUtils.isActiveVip2019(UserRepository.getCurrentUser())) {
                            viewModel.recommendBaseLimit - 10
                        } else {
                            viewModel.recommendBaseLimit - 20
                        }
                        verityButton.text = getString(R.string.real_name_verity_add_num, limit)
                    }
                    viewModel.currentUser?.blockVerity = true
                    adapter.notifyDataSetChanged()
                } else {
                    verityLayout.visibility = View.GONE
                }
            }

        }

        override fun onSwiped(
            view: View,
            index: Long,
            swipeModel: SwipeModel,
            total: Long
        ) {

            // 隐藏上下左右滑的状态按钮
            new_like_icon.animate()
                .alpha(0f)
                .setDuration(160L)
                .start()
            // Both overlays fade out over 160 ms whichever way the card left.
            new_dislike_icon.animate()
                .alpha(0f)
                .setDuration(160L)
                .start()

            // 发送喜欢或忽略
            val viewHolder = view.getTag(R.id.swipe_view_holder) as RecommendSwipeAdapter.CardViewHolder
            val currentItem = viewHolder.item

            // The view model gets the swiped item, its index, the direction model, the total and
            // the full adapter list, so it can record the action and work out what follows.
            viewModel.onCardSwiped(
                currentItem,
                index,
                swipeModel,
                total,
                adapter.items
            )

            // The swiped card's profile list is detached from its visibility tracker, scrolled to
            // the top and has its padding cleared, so it no longer drives newActionRoot and starts
            // at the top if shown again.
            view.getTag(R.id.swipe_view_holder)
                ?.let {
                    (it as RecommendSwipeAdapter.CardViewHolder).rootView.findViewById<ProfileView>(R.id.profileView).let {
                        it.findViewById<RecyclerView>(R.id.profileRv).clearOnScrollListeners()
                        it.showGenderTip(true)
                        it.findViewById<RecyclerView>(R.id.profileRv).scrollToPosition(0)
                        it.findViewById<RecyclerView>(R.id.profileRv).setPadding(0, 0, 0, 0)
                    }
                }

            // 满足条件时跳转实名认证页
            if (swipeModel.relationType == 1
                && total - index > 1L && !viewModel.isNotVerified()
            ) {
                // Runs only when swipeTargetUser is non-null, passing that user to the
                // verification intent.
                viewModel.swipeTargetUser?.run {
                    activity!!.startActivity(
                        AloneIdCardVerityAct.createIntent(
                            activity!!,
                            "FROM_SEND_LIKE",
                            this
                        )
                    )
                    // No enter animation is set, and the fade_in resource is used as the exit
                    // animation.
                    activity!!.overridePendingTransition(0, R.anim.fade_in)
                }
            }

            // Any running guide animation is stopped after every swipe, whatever the direction.
            viewModel.stopGuideAnimation()

        }

        override fun onSwipeCancelled(swipeModel: SwipeModel) {
        }

    }

    /**
     * Waits for the subtitle view's next layout before asking for the flower guide.
     */
    inner class LayoutReadyListener(val cardItemView: View) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener removes itself first, so the guide request is posted once per
            // registration.
            view.removeOnLayoutChangeListener(this)
            viewModel.showFlowerGuideLiveData.postValue(Unit)
        }
    }

    /**
     * Keeps newActionRoot in step with the profile list: the second-to-last item leaving the
     * screen shows the bar, and it entering the screen hides the bar again.
     */
    inner class RecommendScrollListener(
        private val adapter: RecyclerView.Adapter<*>,
        private val cardItemView: View
    ) : VisibleRangeTracker.VisibilityListener {
        override fun onItemHidden(position: Int) {
            // Fades the bar in over 280 ms; this matches the itemCount - 2 threshold that
            // onCardShown uses.
            if (position == adapter.itemCount - 2) {
                newActionRoot.animate()
                    .alpha(1f)
                    .setDuration(280)
                    .start()
                newActionRoot.visibility = View.VISIBLE
            }
        }


        override fun onItemShown(position: Int) {
            if (position == adapter.itemCount - 2) {
                newActionRoot.animate()
                    .alpha(0f)
                    .setDuration(280)
                    .start()
                newActionRoot.visibility = View.GONE

                // Hiding the bar also stops the bubbling animation beside it.
                bubblingAnimatorView.stopAnimating()
            }
        }
    }

    /**
     * Flower guide tip built on the guide library's RelativeGuide; it fills in the tip text and
     * pulls the tip left so it lines up with the send-flower button.
     */
    inner class FlowerTipBinder(layoutId: Int, gravity: Int, padding: Int) :
        RelativeGuide(layoutId, gravity, padding) {

        override fun onLayoutInflated(view: View, controller: Controller?) {
            view.findViewById<RelativeLayout>(R.id.newUserRecommendRoot)
                .setBackgroundResource(R.drawable.recommend_send_msg_tip)

            // The message includes the display name of the card's current user, so the tip must be
            // inflated after onCardShown has set currentUser.
            view.findViewById<TextView>(R.id.recomment_flower_tips_tv).text =
                "牵手币可用于送花，点击给${UserUtils.getDisplayName(viewModel.currentUser)}送朵小红花"
            val params = view.findViewById<RelativeLayout>(R.id.newUserRecommendRoot)
                .layoutParams as FrameLayout.LayoutParams
            // Measured with unspecified specs to get the tip's natural width before it is laid
            // out.
            view.findViewById<RelativeLayout>(R.id.newUserRecommendRoot).measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val tipWidth = view.findViewById<RelativeLayout>(R.id.newUserRecommendRoot)
                .measuredWidth
            val flowerLeft = requireView().findViewById<FrameLayout>(R.id.sendLayout).width
            // A 300 px tip, a 120 px sendLayout and 6 dp equal to 18 px give a start margin of
            // -198 px.
            params.marginStart = -(tipWidth - flowerLeft + 6.dpToPx())
            view.findViewById<RelativeLayout>(R.id.newUserRecommendRoot).layoutParams = params
        }
    }

    inner class FlowerTipCallback : OnGuideChangedListener {
        override fun onShowed(controller: Controller?) {
            // Each time the flower tip appears, a reminder bubble view event is logged for this
            // page.
            EventTracker.sendModuleView(pageId(), "e_send_flower_reminder_bubble")
        }

        override fun onRemoved(controller: Controller?) {

        }
    }

    inner class BubbleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping the bubble takes the same path as sending a flower directly.
            sendFlower()
        }
    }

}
