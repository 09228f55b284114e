/*
 * Displays recommended users as swipeable cards in a ViewPager and switches the surrounding
 * ContentContainer between loading, content, warning and error views according to the state
 * emitted by PicksViewModel. onViewCreated builds the view model, then the adapter and pager, then
 * the observers, so every observer can rely on the adapter and view model already existing. While
 * the user drags, a page transformer cross-fades each card's cover using the pager's scroll state,
 * which it reads by reflection; when settling it runs a short animator set, and the animating flag
 * keeps those sets from overlapping. Card taps open a profile for result, whose returned user id
 * feeds back into the view model, and app foreground events trigger reloads.
 */
package com.weltelor.x.main.recommends.picks

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.ui.container.ContentContainer
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.recommends.RecommendContainerViewModel
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.observeError
import com.weltelor.x.utils.image.observeSuccess
import com.weltelor.app.utils.withSizeHalf
import com.weltelor.x.view.recommend.RecommendLoadingView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_pickscard.*
import org.joor.Reflect

class PicksFragment : BaseFragment() {


    companion object {
        /**
         * Request code for the profile screen; onActivityResult only handles results that carry
         * this code.
         */
        const val REQUEST_CODE_PROFILE = 1

        @JvmStatic
        fun create() = PicksFragment()
    }

    private lateinit var viewModel: PicksViewModel
    private lateinit var adapter: PickCardAdapter
    /**
     * True while a settle fade is running, so repeated transformer calls during SETTLING start no
     * new animator set; it is cleared on both end and cancel.
     */
    private var animating = false

    /**
     * Lazy, so the ad layout is built only on the first successful non-VIP fetch; activity!! means
     * the fragment must be attached by then.
     */
    private val picksAdLayout by lazy {
        PicksAdLayout(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pickscard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initViews()
        observeViewModel()
    }

    private fun initViewModel() {
        viewModel = getViewModel(PicksViewModel::class.java)
        // parentFragment!! requires this fragment to be nested, and scoping the provider to the
        // parent gives a RecommendContainerViewModel instance shared across everything under that
        // parent.
        viewModel.parentViewModel = ViewModelProviders.of(parentFragment!!)[RecommendContainerViewModel::class.java]
    }

    private fun initViews() {
        view!!.findViewById<ContentContainer>(R.id.pickContentContainer).setupLoading(RecommendLoadingView(context!!))

        // Taps log the other user's id, then open their profile for result so a relationship
        // change made there can be applied in onActivityResult.
        val onClickCard: (User) -> Unit = { user ->
            context?.run {
                EventTracker.sendModuleClick(pageId(), "e_pick_people_area", arrayMapOf("other_uid" to user.id))
                startActivityForResult(ProfileAct.createIntent(this, user, from = "PICKS_RECOMMEND_USER"), REQUEST_CODE_PROFILE)
            }
        }
        val onPullWiresClick: (User) -> Unit = { user ->
            EventTracker.sendModuleClick(pageId(), "e_selectedpage_assistantlike")
            viewModel.postRelation(user);
        }
        adapter = PickCardAdapter(onClickCard, onPullWiresClick)
        viewpager.adapter = adapter

        //选中白卡随滑动而显示的动画
        viewpager.setPageTransformer(false) { page, position ->
            fun getViews(current: Int): View {
                return adapter.views[current]
            }

            // The adapter must tag every page with a CardTag, otherwise this cast throws.
            val cardPosition = (page.tag as PickCardAdapter.CardTag).index
            // Interactive fading applies only to the current page's transform and only while a
            // finger is dragging.
            if (cardPosition == viewpager.currentItem && readScrollState() == ViewPager.SCROLL_STATE_DRAGGING) {
                val current = viewpager.currentItem
                //切到当前页
                var alpha: Float
                if (position != 0f) {
                    // Fades hold only up to position -0.625, where 1.6 times the distance reaches
                    // 1. For example, at position -0.3 alpha is -0.48, so the next card's cover
                    // becomes 0.52 and the current card's cover becomes 0.48.
                    if (position < 0 && -1.6f * position <= 1 && adapter.views.size > viewpager.currentItem) {
                        alpha = 1.6f * position
                        getViews(current + 1)!!.findViewById<View>(R.id.picks_card_cover).alpha = 1 + alpha
                        getViews(current).findViewById<View>(R.id.picks_card_cover).alpha = -alpha
                    } else if (position > 0 && 1.6f * position <= 1 && adapter.views.size > 0 && viewpager.currentItem > 0) {
                        alpha = 1.6f * position
                        getViews(current - 1)!!.findViewById<View>(R.id.picks_card_cover).alpha = 1 - alpha
                        getViews(current).findViewById<View>(R.id.picks_card_cover).alpha = 1*alpha
                    }
                }
            } else if (readScrollState() == ViewPager.SCROLL_STATE_SETTLING) {
                //切出当前页
                val currentView = adapter.views[viewpager.currentItem].findViewById<FrameLayout>(R.id.picks_card_cover)
                // On settle, the current cover fades to 0 and each existing neighbour's cover
                // fades to 1, finishing whatever state the drag left behind.
                if (!animating) {
                    animating = true
                    val animator1 = ObjectAnimator.ofFloat(currentView, "alpha", currentView.alpha, 0f)
                    // No previous card on the first page, so no animator is built for it.
                    var animator2: ObjectAnimator? = if (viewpager.currentItem < 1) null else {
                        val view = adapter.views[viewpager.currentItem - 1].findViewById<FrameLayout>(R.id.picks_card_cover)
                        ObjectAnimator.ofFloat(view, "alpha", view.alpha, 1f)
                    }
                    // No next card on the last page.
                    var animator3: ObjectAnimator? = if (viewpager.currentItem >= adapter.views.size - 1) null else {
                        val view = adapter.views[viewpager.currentItem + 1].findViewById<FrameLayout>(R.id.picks_card_cover)
                        ObjectAnimator.ofFloat(view, "alpha", view.alpha, 1f)
                    }
                    AnimatorSet().apply {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                animating = false
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                animating = false
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }

                        })
                        // Only non-null animators are passed to playTogether.
                        if (animator2 != null && animator3 != null) {
                            playTogether(animator1, animator2, animator3)
                        } else if (animator2 != null && animator3 == null) {
                            playTogether(animator1, animator2)
                        } else if (animator2 == null && animator3 != null) {
                            playTogether(animator1, animator3)
                        } else {
                            playTogether(animator1)
                        }
                        // 120 ms keeps the snap-back short relative to the pager's own settle.
                        duration = 120
                        start()
                    }
                }
            }
        }

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                //无法读取滚动状态时，直接重置选中页及相邻页的遮罩
                if (readScrollState() == -1) {
                    // When reflection fails, readScrollState returns -1 and neither transformer
                    // branch can run, so covers are set directly here. The selected card's cover
                    // is cleared and both neighbours' covers are fully shown.
                    adapter.views[position].findViewById<FrameLayout>(R.id.picks_card_cover).alpha = 0f
                    if (position >= 1) {
                        adapter.views[position - 1].findViewById<FrameLayout>(R.id.picks_card_cover).alpha = 1f
                    }
                    if (position < adapter.views.size - 1) {
                        adapter.views[position + 1].findViewById<FrameLayout>(R.id.picks_card_cover).alpha = 1f
                    }
                }
            }

        })
    }

    private fun observeViewModel() {
        // A change of current user reloads the avatar at half size and refetches picks; a null
        // user passes a null url to the loader.
        viewModel.currentUser.observe(viewLifecycleOwner, Observer { user: User? ->
            XApp.imageLoader.load(rippleAvatar, user?.let { UserUtils.getAvatarUrl(it) }?.withSizeHalf())
            viewModel.reloadPicks()
        })
        // The parent's enabled flag is mirrored into userVisibleHint.
        viewModel.parentViewModel.enabledLiveData.observe(viewLifecycleOwner, Observer { userVisibleHint = it })
        // After another user is reported, the view model refreshes only if that uid is among the
        // loaded picks.
        LiveEventBus.get("REPORT_SUCCESS", Long::class.java).observe(viewLifecycleOwner, Observer { othereUid ->
            viewModel.refreshIfPresent(othereUid)
        })
        // The state pair holds the PicksState first and a state-specific payload second.
        viewModel.state.observe(viewLifecycleOwner, Observer { pair ->
            when (pair.first) {
                PicksViewModel.PicksState.LOADING -> {
                    reportShowArea(pair)
                    pickContentContainer.setStatus(ContentStatus.LOADING)
                }
                PicksViewModel.PicksState.CONTENT -> {
                    (pair.second as Pair<MutableList<User>, Int?>).let {
                        val index = it.second
                        if (index == null) {
                            adapter.updateUsers(it.first, viewpager.currentItem)
                        } else {
                            adapter.updateUsers(it.first, index)
                            viewpager.currentItem = index
                        }
                    }
                    reportShowArea(pair)
                    // The container shows content only after viewModel.timeoutMillis, so the
                    // loading view stays up at least that long.
                    scheduleDelayedAction(Action { pickContentContainer.setStatus(ContentStatus.CONTENT) }, viewModel.timeoutMillis)
                }
                PicksViewModel.PicksState.NET_ERROR -> {
                    reportShowArea(pair)
                    pickContentContainer.onNetworkErrorClick {
                        viewModel.reloadPicks()
                    }
                    scheduleDelayedAction(Action { pickContentContainer.setStatus(ContentStatus.WARNING) }, viewModel.timeoutMillis)
                }
                // Non-VIP users see a loading view while picks are fetched separately. On success
                // the ad layout becomes the warning view and receives the users; on an
                // ApiException the warning view offers a retry that reloads picks.
                PicksViewModel.PicksState.IS_NOT_VIP -> {
                    reportShowArea(pair)
                    pickContentContainer.setStatus(ContentStatus.LOADING)
                    val fetchList = viewModel.fetchPicks().observeSuccess(this, Consumer {
                        view!!.findViewById<ContentContainer>(R.id.pickContentContainer).let {
                            it.setupWaring(picksAdLayout)
                            it.setStatus(ContentStatus.WARNING)
                        }
                        picksAdLayout.setUsers(it)
                    })
                    fetchList.observeError(this, Consumer<ApiException> {
                        view!!.findViewById<ContentContainer>(R.id.pickContentContainer).onNetworkErrorClick {
                            viewModel.reloadPicks()
                        }
                        pickContentContainer.setStatus(ContentStatus.WARNING)
                    })
                }
                PicksViewModel.PicksState.EMPTY -> {
                    reportShowArea(pair)
                    // With no picks, the empty view's button opens the conversation with
                    // Conversation.MATCH_MAKER_ID; the context is cast to Activity.
                    pickContentContainer.onPicksEmptyClick {
                        context?.also { context ->
                            EventTracker.sendModuleClick(pageId(), "e_attach_assistant_button")
                            MessagesAct.start(context as Activity, Conversation.MATCH_MAKER_ID);
                        }
                    }
                    scheduleDelayedAction(Action { pickContentContainer.setStatus(ContentStatus.WARNING) }, viewModel.timeoutMillis)
                }
                else -> {
                }
            }
        })

        // Starts true, so the first foreground event only clears the flag and triggers no reload.
        // Later foreground events reload picks only when the current user passes isUserValid.
        var existsValidUser = true
        addDisposable(AppEventBus.events().subscribe {
            if (it.foreground) {
                if (existsValidUser || !UserUtils.isUserValid(UserRepository.getCurrentUser())) {
                    existsValidUser = false
                } else {
                    viewModel.reloadPicks()
                }
            }
        })
    }

    override fun onVisible() {
        super.onVisible()
        // Repeats the show-area report for the latest state, because reportShowArea drops events
        // while the fragment is not lazily visible.
        viewModel.state.value?.run { reportShowArea(this) }
    }

    override fun onInvisible() {
        super.onInvisible()
    }

    private fun reportShowArea(pair: Pair<PicksViewModel.PicksState, Any?>) {
        // Tracking is sent only while the fragment is lazily visible.
        if (!isLazyVisible)
            return
        when (pair.first) {
            // Scene 1 means cards are shown and reports how many users were loaded.
            PicksViewModel.PicksState.CONTENT -> {
                (pair.second as Pair<MutableList<User>, Int?>).run {
                    EventTracker.sendModuleView(pageId(), "e_select_show_area", arrayMapOf("select_show_area_scene" to 1, "count" to this.first.size))
                }
            }
            PicksViewModel.PicksState.IS_NOT_VIP -> {
                // Scene 0 is the non-VIP view, reported with count 0.
                EventTracker.sendModuleView(pageId(), "e_select_show_area", arrayMapOf("select_show_area_scene" to 0, "count" to 0))
            }
            PicksViewModel.PicksState.EMPTY -> {
                // Scene 2 is the empty result.
                EventTracker.sendModuleView(pageId(), "e_select_show_area", arrayMapOf("select_show_area_scene" to 2, "count" to 0))
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PROFILE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing USER_ID extra yields Long.MIN_VALUE, which is still passed to
                    // updateRelationship.
                    val othereUid = data.getLongExtra("USER_ID", Long.MIN_VALUE)
                    viewModel.updateRelationship(othereUid)
                }
            }
        }
    }

    /**
     * Reads ViewPager's private mScrollState field through jOOR. Any failure returns -1, which
     * matches none of the IDLE, DRAGGING or SETTLING constants, so callers fall back to the
     * onPageSelected path.
     */
    private fun readScrollState(): Int = try {
        Reflect.on(viewpager).get<Int>("mScrollState")
    } catch (e: Throwable) {
        -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Page id attached to every tracking event sent from this fragment.
     */
    override fun pageId() = "p_selected_view"
}
