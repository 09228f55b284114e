/*
 * Shows the current user's received likes as a two-column grid of cards that can be swiped right
 * to like or left to dislike. A LiveData from RelationshipRepository drives the layout: each
 * emission sets isVip, picks the empty page or the list, records a scene number for view tracking
 * and submits the users to SeeCardAdapter. The inner SwipeCallback reads isVip to decide whether a
 * swipe can complete and sets likeSwiping/dislikeSwiping while drawing; onSwiped then uses those
 * flags to call the view model. Users without the privilege are sent to SeeDialog when they scroll
 * far or release a locked card. onVisible and onInvisible refresh activity times, show a capped ad
 * dialog and clear cached likes.
 */
package com.weltelor.like.ui

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.XAct
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.common.useractive.repo.UserActivityRepo
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.LikeViewModel
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.profile.verity.IdCardVerityDialogs
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.image.singleShot
import com.weltelor.vip.SeeDialog
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.DatePreference
import com.garvolia.common.android.j.prefs.IntPreference
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import org.json.JSONObject
import widget.VButton

class SeeFragment : BaseFragment() {
    lateinit var viewModel: LikeViewModel
    private lateinit var adapter: SeeCardAdapter
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Set by SwipeCallback.onChildDraw from the drag direction while the finger is down, read by
     * onSwiped to choose like or dislike, and reset in clearView; at most one of the two is true
     * at a time.
     */
    var likeSwiping: Boolean = false
    var dislikeSwiping: Boolean = false
    /**
     * Copied from each accepted see-view emission and read by the swipe threshold, escape
     * velocity, scroll listener and checkVipLimit; wasVip keeps the previous emission's value so a
     * change in status can be detected.
     */
    private var isVip: Boolean = false
    private var wasVip: Boolean = false

    /** Whether the list shows with the see privilege (read by the card adapter). */
    fun isSeeVip(): Boolean = isVip

    /**
     * Scene number from the last data emission (0 to 3), re-sent by onVisible; -1 means no data
     * has arrived yet, so onVisible sends nothing.
     */
    private var sceneType: Int = -1

    /**
     * Time of the last SeeDialog opened by checkVipLimit, used to ignore calls that come within
     * 300 ms of it.
     */
    private var lastClickTime = 0L

    /**
     * Persisted time of the last like-activity refresh; the Date(0) default makes the first
     * five-minute check in onVisible pass.
     */
    var refreshActiveDate = DatePreference("refresh_see_user_active_date", Date(0))

    /**
     * Persisted count and date of ad dialog shows, both checked and updated only by
     * showAdDialogIfNeeded.
     */
    private val showAdDialogTimes = IntPreference("show_see_ad_dialog_times", 0)
    private val showAdDialogDate = DatePreference("show_see_ad_dialog_date", Date(0))

    companion object {
        const val TAG = "SeeFragment"

        const val PAGE_ID = "p_see_view"

        @JvmStatic
        fun newInstance():SeeFragment {
            return SeeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.see_frag, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initViewModel must come first because observeViewModel and SwipeCallback use viewModel,
        // and setupViews creates the adapter that observeViewModel's observer rebinds.
        initViewModel()
        setupViews()
        observeViewModel()

        // is_see_vip is sent as "1" or "0", and the like count is read once, at creation.
        val extra = JSONObject()
        extra.put("is_see_vip", if (UserUtils.isSeeVip(UserRepository.getCurrentUser())) "1" else "0")
        extra.put("see_number_count", RelationshipRepository.getReceivedLikeCount())
        pageHelper.setPageExtras(extra)
    }

    private fun initViewModel() {
        viewModel = getViewModel(LikeViewModel::class.java)
    }

    private fun setupViews() {
        setupEmptyView()
        requireView().findViewById<VButton>(R.id.bottom_btn).setOnClickListener {
            EventTracker.sendModuleClick(PAGE_ID, "e_see_button")
            SeeDialog(activity as XAct, 1).show()
        }
        adapter = SeeCardAdapter(this)
        layoutManager = GridLayoutManager(activity, 2)
        // With spanCount 2, a head or footer item returns 2 and fills its row, while each card
        // returns 1, so two cards share a row.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Head and footer items take the whole row
            override fun getSpanSize(position: Int): Int =
                when (adapter.getItemViewType(position)) {
                    SeeCardAdapter.TYPE_HEAD,
                    SeeCardAdapter.TYPE_FOOTER -> layoutManager.spanCount
                    else -> 1
                }
        })
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = this@SeeFragment.layoutManager
            // With no item animator, the full rebinds after submitList and after swipes redraw the
            // cards directly, with no change animations.
            itemAnimator = null
            adapter = this@SeeFragment.adapter
            ItemTouchHelper(SwipeCallback()).attachToRecyclerView(this)
        }

        // Emissions that arrive while SeeCardAdapter reports an animation are dropped whole, and
        // wasVip stays unchanged, so a status change is still caught by the next accepted
        // emission.
        RelationshipRepository.getSeeViewData().observe(viewLifecycleOwner, Observer {
            if (it != null && !SeeCardAdapter.isAnimating()) {
                isVip = it.isSeeVip

                val users = it.list

                if (users != null) {

                    adapter.showFootMargin = isVip

                    // A list of size 0 or 1 shows the empty page and clears the adapter; the scene
                    // is 3 for see-VIP users and 2 otherwise.
                    if (users.size <= 1) {
                        requireView().findViewById<View>(R.id.empty_page).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.to_see_layout).visibility =
                            View.GONE
                        if (it.isSeeVip) {
                            // The event is sent only while the page is visible; otherwise the
                            // scene is just stored, and onVisible sends it later.
                            if (isLazyVisible) {
                                EventTracker.sendModuleView(
                                    pageId(),
                                    "e_see_show_area",
                                    arrayMapOf("see_show_area_scene" to 3)
                                )
                            }
                            sceneType = 3
                        } else {
                            if (isLazyVisible) {
                                EventTracker.sendModuleView(
                                    pageId(),
                                    "e_see_show_area",
                                    arrayMapOf("see_show_area_scene" to 2)
                                )
                            }
                            sceneType = 2
                        }
                        adapter.submitList(null)

                    } else {
                        // Two or more users show the list; non-VIP users also get to_see_layout
                        // with scene 0, and VIP users get scene 1.
                        requireView().findViewById<View>(R.id.empty_page).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.list).visibility =
                            View.VISIBLE
                        if (!isVip) {
                            requireView().findViewById<FrameLayout>(R.id.to_see_layout).visibility =
                                View.VISIBLE
                            if (isLazyVisible) {
                                EventTracker.sendModuleView(
                                    pageId(),
                                    "e_see_show_area",
                                    arrayMapOf("see_show_area_scene" to 0)
                                )
                            }
                            sceneType = 0
                        } else {
                            requireView().findViewById<FrameLayout>(R.id.to_see_layout).visibility =
                                View.GONE
                            if (isLazyVisible) {
                                EventTracker.sendModuleView(
                                    pageId(),
                                    "e_see_show_area",
                                    arrayMapOf("see_show_area_scene" to 1)
                                )
                            }
                            sceneType = 1
                        }
                        requireView().findViewById<FrameLayout>(R.id.see_frag)
                            .setBackgroundColor(
                                resources.getColor(R.color.grey_white2)
                            )

                        // When VIP status changed, the commit callback rebinds every item, because
                        // cards the list differ treats as unchanged still read isSeeVip() when
                        // bound; becoming VIP also scrolls back to the top.
                        if (wasVip != isVip) {
                            if (isVip) {
                                adapter.submitList(users) {
                                    adapter.notifyDataSetChanged()
                                    layoutManager.scrollToPosition(0)
                                }
                            } else {
                                adapter.submitList(users) {
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        } else {
                            adapter.submitList(users);
                        }
                    }
                }
                // Updated for every accepted non-null emission, even one whose list is null.
                wasVip = isVip
            }
        })

        setupScrollListener()
        trackUserActive()
    }

    private fun observeViewModel() {
        // Every activity update rebinds the whole list, unless a card animation is running, in
        // which case that update is skipped.
        viewModel.activeLiveData.observe(viewLifecycleOwner, Observer {
            if (SeeCardAdapter.isAnimating()) {
                return@Observer
            }

            adapter.notifyDataSetChanged()
        })
        // Each user emission from the view model opens the forced verification dialog.
        viewModel.userLiveData.observe(viewLifecycleOwner, Observer { user ->
            IdCardVerityDialogs.showForceVerityDialog(
                activity as XAct,
                user,
                true
            )
        })
    }

    private fun observeVipBanner() {
        UserRepository.getCurrentUserLiveData().observe(this, Observer {
            if (UserUtils.isSeeVip(it)) {
                requireView().findViewById<View>(R.id.seeBanner).visibility = View.VISIBLE
                val expiredTime = UserUtils.getSeeVipExpireDate(it)
                if (expiredTime != null) {
                    val date = SimpleDateFormat("yyyy-MM-dd").format(expiredTime)
                    requireView().findViewById<TextView>(R.id.banner_seevip_text).textSize = 12f
                    requireView().findViewById<TextView>(R.id.banner_seevip_text).text =
                        activity!!.getString(R.string.text_see_period, date)
                }
                requireView().findViewById<TextView>(R.id.banner_to_buy).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.seeBanner).visibility = View.GONE
            }
        })
        RelationshipRepository.getReceivedLikeCountLive().observe(this, Observer {
            if (it > 0 ) {
                requireView().findViewById<TextView>(R.id.banner_like_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.banner_like_count).text = RelationshipRepository.formatLikeCount(it)
                requireView().findViewById<TextView>(R.id.banner_like_count_text).text = activity!!.getString(R.string.received_like_count_text, RelationshipRepository.formatLikeCount(it))
            } else {
                requireView().findViewById<TextView>(R.id.banner_like_count).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.banner_like_count_text).text = "你已处理了全部喜欢"
            }
        })
        requireView().findViewById<View>(R.id.seeBanner).setOnClickListener {
            EventTracker.sendModuleClick(PAGE_ID, "e_see_purchase_area")
            SeeDialog(activity as XAct, 1).show()
        }
    }

    /**
     * On each idle stop, a non-VIP user sees SeeDialog once the last fully visible position passes
     * 100 with the coin experiment on, or 10 with it off. For example, with the experiment off,
     * stopping with position 11 fully visible opens it, and so does every later stop past that
     * point. A NO_POSITION result (-1) never passes either check.
     */
    private fun setupScrollListener() {
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val offset = layoutManager.findLastCompletelyVisibleItemPosition()
                    if (!isVip) {
                        if (ConfigRepository.getInstance().isSeeCoinExperimentEnabled()) {
                            if (offset > 100) {
                                SeeDialog(activity as XAct, 1).show()
                            }
                        } else {
                            if (offset > 10) {
                                SeeDialog(activity as XAct, 1).show()
                            }
                        }
                    }
                }
            }
        })
    }


    private fun setupEmptyView() {

        // The second empty-page button is always hidden; only empty_btn1 depends on the user.
        requireView().findViewById<TextView>(R.id.empty_btn2).visibility = View.GONE

        // The empty page text follows the current user: with life photos the upload button is
        // hidden, and without them it opens MyProfileAct in upload mode.
        UserRepository.getCurrentUserLiveData().observe(viewLifecycleOwner, Observer {
            if (UserUtils.hasLifePhotos(it)) {
                requireView().findViewById<TextView>(R.id.empty_title).text = "暂时没有收到喜欢"
                requireView().findViewById<TextView>(R.id.empty_text).text = "正在把你加速推荐给其他人，经常发出喜欢更容易被喜欢哦"
                requireView().findViewById<TextView>(R.id.empty_btn1).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.empty_title).text = "暂时没有收到喜欢"
                requireView().findViewById<TextView>(R.id.empty_text).text = "上传3张以上「我的生活」，收获喜欢的几率会增加2倍哦！"
                requireView().findViewById<TextView>(R.id.empty_btn1).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.empty_btn1).text = "立即上传"
                requireView().findViewById<TextView>(R.id.empty_btn1).setOnClickListener {
                    EventTracker.sendModuleClick(pageId(), "e_like_mylifebanner_button")
                    activity!!.startActivity(MyProfileAct.createIntent(activity!!, uploadLife = true))
                }
            }
        })

    }

    override fun onVisible() {
        super.onVisible()
        // Re-sends the scene from the latest data each time the page becomes visible, since the
        // observer sends it only while visible.
        if (sceneType != -1) {
            EventTracker.sendModuleView(
                pageId(),
                "e_see_show_area",
                arrayMapOf("see_show_area_scene" to sceneType)
            )
        }
        // Both times come from the server date. For example, a last refresh at 10:00 and server
        // time 10:06 gives 6 > 5, so activity times reload and 10:06 is stored; exactly 5 minutes
        // does not reload.
        if (TimeHelper.minutesBetween(refreshActiveDate.get(), HeaderInterceptor.getServerDate()) > 5) {
            UserActivityRepo.getInstance().loadLikeActiveTimes()
            refreshActiveDate.set(HeaderInterceptor.getServerDate())
        }

        showAdDialogIfNeeded()
    }

    /**
     * Rules: never for see-VIP or VIP users (the list shows them in full), at most 3 shows in
     * total, a gap of at least 2 days as counted by daysBetweenCalendar, and only when the
     * received like count is above 0.
     */
    private fun showAdDialogIfNeeded() {
        if (UserRepository.getCurrentUser().let { UserUtils.isSeeVip(it) || UserUtils.isVip(it) }) {
            return
        }

        if (showAdDialogTimes.get()!! >= 3) {
            return
        }

        if (TimeHelper.daysBetweenCalendar(showAdDialogDate.get(), HeaderInterceptor.getServerDate()) < 2) {
            return
        }

        // singleShot takes one like count. With the coin experiment on, the dialog also needs the
        // show_see_single_buy_guide preference to be true. The counter and date change only when
        // the dialog is shown, so the third show sets the count to 3 and ends further shows.
        RelationshipRepository.getReceivedLikeCountLive().singleShot().observe(this, Observer {
            if (it > 0) {
                if (ConfigRepository.getInstance().isSeeCoinExperimentEnabled()) {
                    if (BooleanPreference("show_see_single_buy_guide", false).get() == false) {
                        return@Observer
                    }
                }

                SeeAdDialog(activity as XAct).show()
                showAdDialogTimes.set(showAdDialogTimes.get()!! + 1)
                showAdDialogDate.set(HeaderInterceptor.getServerDate())
            }
        })
    }

    override fun onInvisible() {
        super.onInvisible()

        // 刷新标志
        if (!skipNextLikeCacheClear) {
            // Each time the page is hidden, received likes are cleared on a background thread; a
            // set skipNextLikeCacheClear skips this once and is reset.
            AndroidUtils.runInBackground(ClearLikeCacheTask)
        } else {
            skipNextLikeCacheClear = false
        }
    }

    /**
     * Only card items in a grid layout can be swiped; head and footer items get no movement flags.
     */
    inner class SwipeCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (viewHolder.itemViewType == SeeCardAdapter.TYPE_CARD && recyclerView.layoutManager is GridLayoutManager) {
                // 15 combines ItemTouchHelper's UP, DOWN, LEFT and RIGHT bits (1, 2, 4, 8) for
                // drag and swipe; dragging still never starts, because long-press drag is off and
                // onMove returns false.
                makeMovementFlags(15, 15)
            } else {
                makeMovementFlags(0, 0)
            }

        override fun isLongPressDragEnabled() = false

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean =
            false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            (viewHolder as? SeeCardAdapter.SeeCardViewHolder)?.getUser()?.let { user ->
                when {
                    likeSwiping -> {
                        viewModel.tryLike(user) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                    dislikeSwiping -> {
                        viewModel.dislike(user)
                    }
                }
            }
        }

        /**
         * The threshold is the fraction of the card's width it must travel: 0.2 for VIP users or
         * unlocked cards (unlockType > 0), and 1f otherwise, so a locked card must be dragged its
         * full width.
         */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
            // The user is read from the item view's tag; a missing or non-User tag counts as
            // locked (0).
            val unlockType = (viewHolder.itemView.tag as? User)?.unlockType ?: 0;

            if (isVip) {
                return 0.2f
            } else {
                if (unlockType > 0) {
                    return 0.2f
                }
                return 1f
            }
        }

        /**
         * For non-VIP users no fling is fast enough, so a swipe completes only by passing the
         * distance threshold.
         */
        override fun getSwipeEscapeVelocity(defaultValue: Float): Float =
            if (isVip) {
                super.getSwipeEscapeVelocity(defaultValue)
            } else {
                Float.MAX_VALUE
            }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder.itemViewType == SeeCardAdapter.TYPE_CARD) {
                // Icon alpha grows four times as fast as the drag. For example, on a 400 px card,
                // dX = 50 gives 200 / 400 = 0.5, and any |dX| of 100 or more gives 1. The card
                // turns dX / 30 degrees around its bottom centre, so dX = 60 tilts it 2 degrees.
                val translationDistance = abs(dX) * 4
                viewHolder.itemView.apply {
                    val refMax = 1f.coerceAtMost(translationDistance / measuredWidth).toFloat()
                    pivotX = measuredWidth.toFloat() / 2
                    pivotY = measuredHeight.toFloat()
                    rotation = (dX / 30).toFloat()
                    when {
                        dX > 0 -> {
                            findViewById<ImageView>(R.id.likeIconSeeItem).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.disLikeIconSeeItem).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.likeIconSeeItem).alpha = refMax

                            // Flags change only while the finger is down, so the settle animation
                            // after release (isCurrentlyActive false) keeps the direction the user
                            // chose for onSwiped.
                            if (isCurrentlyActive) {
                                likeSwiping = true
                                dislikeSwiping = false
                            }
                        }
                        dX < 0 -> {
                            findViewById<ImageView>(R.id.likeIconSeeItem).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.disLikeIconSeeItem).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.disLikeIconSeeItem).alpha = refMax

                            if (isCurrentlyActive) {
                                likeSwiping = false
                                dislikeSwiping = true
                            }
                        }
                        else -> {
                            findViewById<ImageView>(R.id.likeIconSeeItem).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.disLikeIconSeeItem).visibility = View.INVISIBLE

                            if (isCurrentlyActive) {
                                likeSwiping = false
                                dislikeSwiping = false
                            }
                        }
                    }
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        /**
         * Runs when each swipe interaction ends, whether or not it completed. It resets the flags,
         * rotation and icons for view reuse, then lets checkVipLimit react to a locked card.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            likeSwiping = false
            dislikeSwiping = false
            viewHolder.itemView.apply {
                rotation = 0f
                findViewById<ImageView>(R.id.likeIconSeeItem).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.disLikeIconSeeItem).visibility = View.INVISIBLE
            }

            val unlockType = (viewHolder.itemView.tag as? User)?.unlockType ?: 0;

            checkVipLimit(unlockType)

            super.clearView(recyclerView, viewHolder)
        }

        /**
         * Returning 0 turns off auto-scrolling when a card is dragged past the list's edge.
         */
        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int = 0
    }

    /**
     * Only a non-VIP user with a locked card (unlockType 0 or less) gets SeeDialog. Calls within
     * 300 ms of the last shown dialog are ignored; for example, two calls 200 ms apart open it
     * once.
     */
    fun checkVipLimit(unlockType: Int) {
        if (!isVip) {
            if (unlockType <= 0) {
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    return
                }
                SeeDialog(activity as XAct, 1).show()
                lastClickTime = System.currentTimeMillis()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
    }

    /**
     * A single shared Runnable, so each background run from onInvisible calls the same repository
     * clear.
     */
    private object ClearLikeCacheTask : Runnable {
        override fun run() {
            RelationshipRepository.clearReceiveLikes()
        }
    }

    override fun pageId(): String {
        return PAGE_ID;
    }

    /**
     * Loads like activity times when the view is set up; the refresh date is stored only when the
     * callback passed to loadLikeActiveTimes runs.
     */
    private fun trackUserActive() {
        UserActivityRepo.getInstance().loadLikeActiveTimes(
            {
                refreshActiveDate.set(HeaderInterceptor.getServerDate())
            }
        )
    }
}
