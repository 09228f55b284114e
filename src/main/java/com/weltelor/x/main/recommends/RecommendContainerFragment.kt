/*
 * Hosts a pager whose first page is always the suggestion list and whose optional second page is
 * picked by experiment flags, and passes events between its own view model and the activity-wide
 * MainVM. onActivityCreated sets up the view models, then the views, then the observers; tab
 * callbacks and observers read viewModel and adapter, so this order matters. Tab changes go from
 * the tab layout's page listener into onTabSelected, which restyles the labels, switches the
 * filter button and the masked-party background, and forwards the index to the view model. Pair
 * events either open a match screen or show an overlay in guide_view that slides down and hides
 * itself after three seconds.
 */
package com.weltelor.x.main.recommends

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.weltelor.base.pager.SimpleFragmentPagerAdapter
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.filter.FilterAct
import com.weltelor.like.ui.MyLikeFragment
import com.weltelor.x.main.MainVM
import com.weltelor.x.main.recommends.maskedparty.MaskedPartyFragment
import com.weltelor.x.main.recommends.recommend.SuggestFragment
import com.weltelor.x.match.MatchSuccessAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeUtils2
import com.weltelor.app.utils.dpToPx
import com.weltelor.app.utils.withSizeEighth
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.j.prefs.BooleanPreference
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.fragment_recommend_container.tabLayout
import widget.VDraweeView
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils

class RecommendContainerFragment : BaseFragment() {

    /**
     * Assigned only in initViews; the custom tab views built in setupTabs read page titles from
     * it, so tabs must be set up after pages are added.
     */
    private lateinit var adapter: SimpleFragmentPagerAdapter

    /**
     * Lazy, so each child fragment is only built on first access; setUserVisibleHint touches this
     * one unconditionally and may create it before initViews runs.
     */
    private val recommendFragment by lazy {
        SuggestFragment.newInstance()
    }

    /**
     * Only accessed behind isFlowerLikeViewEnabled, so it is never built while that flag is off.
     */
    private val myLikeFragment by lazy {
        MyLikeFragment.newInstance()
    }

    /**
     * Only accessed behind isMaskedParty2, so it is never built while that flag is off.
     */
    private val maskedPartyFragment by lazy {
        MaskedPartyFragment.newInstance()
    }

    /**
     * Persisted flag that stays false until the filter button is first clicked; while false, the
     * filter dot is shown each time the view is built.
     */
    private var filterSavedPref = BooleanPreference("saveFilterButtonClicked_new", false)

    private lateinit var viewModel: RecommendContainerViewModel
    private lateinit var mainViewModel: MainVM

    /**
     * 56dp converted to pixels once, then added to the status bar height as the overlay's slide
     * distance; at density 3 with a 72px status bar it slides 168 + 72 = 240px.
     */
    private var toolbarTopOffset: Float = 56.dpToPx().toFloat()

    companion object {
        const val DEFAULT_POSITION_KEY = "default_position"
        // Matches the suggestion fragment, which initViews always adds first.
        const val RECOMMEND_TAB_INDEX = 0

        // The position is read back in initViews as the pager's starting page.
        fun newInstance(defaultPosition: Int): RecommendContainerFragment {
            val bundle = Bundle()
            bundle.putInt(DEFAULT_POSITION_KEY, defaultPosition)
            val fragment = RecommendContainerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun disableAutoPV(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_container, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Views need viewModel for onTabSelected, and observers need both view models, so this
        // sequence must stay.
        initViewModels()
        initViews()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(RecommendContainerViewModel::class.java)
        // Scoped to the activity, so the same MainVM instance is shared with the activity;
        // activity!! throws if the fragment is detached.
        mainViewModel = ViewModelProviders.of(activity!!).get(MainVM::class.java)
        // Gives the fragment-scoped view model direct access to the shared one.
        viewModel.mainVm = mainViewModel
    }

    private fun initViews() {
        // On API 24 and above the toolbar gets a top margin equal to the status bar height; older
        // versions keep the layout's margin.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            requireView().findViewById<Toolbar>(R.id.recommendToolbar).let {
                (it.layoutParams as ViewGroup.MarginLayoutParams)
                        .topMargin = ViewUtils.getStatusBarHeight()
            }
        }

        if (!filterSavedPref.value!!) {
            requireView().findViewById<View>(R.id.recommendFilterDot).let {
                it.visibility = View.VISIBLE
            }
        }

        // Opens the filter screen with request code 0, which onActivityResult matches, then stores
        // the flag and hides the dot so it does not come back.
        requireView().findViewById<RelativeLayout>(R.id.recommendFilter).setOnClickListener {
            EventTracker.sendModuleClick("p_recommend_view", "e_recommend_filter_icon_button")
            startActivityForResult(
                    FilterAct.createIntent(activity!!, 0),
                    0
            )
            filterSavedPref.value = true
            requireView().findViewById<View>(R.id.recommendFilterDot).let {
                it.visibility = View.INVISIBLE
            }
        }

        requireView().findViewById<SmartTabLayout>(R.id.tabLayout).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Indices 0 and 1 log different events and any other index logs nothing; every
            // selection still reaches onTabSelected.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        EventTracker.sendModuleClick("p_recommend_view", "e_recommend_son_tab")
                    }
                    1 -> {
                        EventTracker.sendModuleClick("p_selected_view", "e_pick_son_tab")
                    }
                }
                onTabSelected(position)
            }
        })

        // Uses childFragmentManager so the pages are nested inside this fragment.
        adapter = SimpleFragmentPagerAdapter(childFragmentManager)
        adapter.addFragment(recommendFragment, "推荐")

        // The masked-party flag wins over the like-list flag; with neither on there is one tab and
        // its indicator is set to white.
        if (ExperimentFlags.isMaskedParty2()) {
            adapter.addFragment(maskedPartyFragment, "蒙面聚会")
        } else if (ExperimentFlags.isFlowerLikeViewEnabled()) {
            adapter.addFragment(myLikeFragment, "喜欢了谁")
        } else {
            requireView().findViewById<SmartTabLayout>(R.id.tabLayout).setSelectedIndicatorColors(resources.getColor(R.color.white))
        }

        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
                .apply {
                    // Falls back to 0 when no arguments exist; Bundle.getInt also gives 0 for a
                    // missing key.
                    currentItem = arguments?.getInt(DEFAULT_POSITION_KEY) ?: 0
                }

        // Must follow setting the adapter, because setViewPager builds one tab per adapter page
        // and each tab reads its title.
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setupTabs()

        if (ExperimentFlags.isMaskedParty2()) {
            // The key includes today's date, so each new day starts from a fresh key that defaults
            // to true and the dot shows again until tab 1 is selected that day.
            val showRedPointPreference = BooleanPreference("masked_party_tab_red_" + TimeUtils2.currentDate().toString(), true)
            if (showRedPointPreference.value == true) {
                requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(1).findViewById<View>(R.id.item_subtitle_dot).visibility = View.VISIBLE
            } else {
                requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(1).findViewById<View>(R.id.item_subtitle_dot).visibility = View.GONE
            }
        }
    }

    private fun observeViewModels() {
        // Each value is used directly as the page index.
        viewModel.pageIndex.observe(viewLifecycleOwner, Observer { requireView().findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = it })

        // An activity-wide refresh becomes a reload event for this container's pages.
        mainViewModel.refreshSignal.observe(viewLifecycleOwner, Observer {
            viewModel.reloadEvent.postValue(Unit)
        })

        // Swipe results travel up to MainVM, while pending toasts from MainVM travel down into
        // dialogLiveData.
        viewModel.swipeResult.observe(viewLifecycleOwner, Observer { mainViewModel.swipeResult.postValue(it) })
        mainViewModel.pendingToast.observe(viewLifecycleOwner, Observer { viewModel.dialogLiveData.postValue(it) })

        viewModel.pairLiveData.observe(viewLifecycleOwner, Observer {
            // The first element is a kind code: 1 with a non-null user means a match, 2 shows the
            // dislike overlay, and other codes are ignored. Masked-party users get the full match
            // screen and everyone else gets the overlay.
            when (it.first) {
                1 -> it.second?.let { user ->
                    if (UserUtils.isMaskedPartyUser(UserRepository.getCurrentUser())) {
                        startActivity(MatchSuccessAct.createIntent(activity!!, user.id!!))
                    } else {
                        showMatchSuccessDialog(user)
                    }
                }
                2 -> {
                    showFemaleDislikeDialog()
                }
            }
        })
    }

    /**
     * An extension on the pager, so this is the pager and currentItem is its page. Index 1 gets
     * 24dp of horizontal padding. The final onTabSelected call styles the starting tab, since the
     * page listener only fires on later changes.
     */
    private fun NoScrollViewPager.setupTabs() {
        tabLayout.setCustomTabView({ _: ViewGroup, i: Int, _: PagerAdapter ->
            val v = layoutInflater.inflate(R.layout.custom_t, tabLayout, false)
            val t: TextView = v.findViewById(R.id.item_subtitle)
            t.text = this@RecommendContainerFragment.adapter.getPageTitle(i)
            if (i == 1) {
                v.setPadding(DisplayUtil.dpToPx(24f), 0, DisplayUtil.dpToPx(24f), 0)
            }
            return@setCustomTabView v
        })
        tabLayout.setViewPager(this)

        // Firstly update the tabs
        onTabSelected(currentItem)
    }

    // 多于一个 tab 时更新各 tab 的样式
    private fun updateTabStyles(position: Int) {
        // Reads tab 1 without a check, so callers must ensure there are at least two tabs;
        // onTabSelected only calls this when adapter.count > 1. The selected label becomes 20sp
        // bold and the other 16sp normal.
        val tv0 = tabLayout.getTabAt(0).findViewById<View>(R.id.item_subtitle) as TextView
        val tv1 = tabLayout.getTabAt(1).findViewById<View>(R.id.item_subtitle) as TextView
        if (position == RECOMMEND_TAB_INDEX) {
            tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.text_color_title))
            tv0.setTextColor(resources.getColor(R.color.primarybar_txt))
            tv1.setTextColor(resources.getColor(R.color.primarybar_txt))
            tv0.textSize = 20f
            tv1.textSize = 16f
            tv0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv1.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        } else {
            // Without the masked-party flag, the label and indicator colors stay as they were last
            // set.
            if (ExperimentFlags.isMaskedParty2()) {
                tv0.setTextColor(resources.getColor(R.color.white))
                tv1.setTextColor(resources.getColor(R.color.white))
                tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.white))
            }

            tv0.textSize = 16f
            tv1.textSize = 20f
            tv1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * Called from the page listener and from setupTabs. return@run skips the single-tab styling
     * once updateTabStyles has handled two tabs. With one tab, or with neither flag, only tab 0 is
     * styled, and only when it is the selected position.
     */
    fun onTabSelected(position: Int) {
        run {
            if (ExperimentFlags.isFlowerLikeViewEnabled() || ExperimentFlags.isMaskedParty2()) {
                if (adapter.count > 1) {
                    updateTabStyles(position)
                    return@run
                }
            }

            val tv0 = tabLayout.getTabAt(0).findViewById<View>(R.id.item_subtitle) as TextView
            when (position) {
                RECOMMEND_TAB_INDEX -> {
                    tv0.textSize = 20f
                    tv0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
        }

        // The filter button shows only on the suggestion tab.
        if (position == RECOMMEND_TAB_INDEX) {
            requireView().findViewById<RelativeLayout>(R.id.recommendFilter).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.masted_party_background).visibility = View.INVISIBLE
        } else {
            if (ExperimentFlags.isMaskedParty2()) {
                // Opening the masked-party tab hides its dot, shows its background, clears any
                // overlay and writes false under today's key, so the dot stays hidden for the rest
                // of the day.
                requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(1).findViewById<View>(R.id.item_subtitle_dot).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.masted_party_background).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.guide_view).visibility = View.GONE
                BooleanPreference("masked_party_tab_red_" + TimeUtils2.currentDate().toString(), true).value  = false
            }
            requireView().findViewById<RelativeLayout>(R.id.recommendFilter).visibility = View.INVISIBLE
        }
        // Forwarded after the view changes so the view model learns of every selection, including
        // the first one from setupTabs.
        viewModel.onTabSelected(position)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // viewModel only gets a post once isCreated() is true, but the child hints are pushed
        // every time, so the children follow this container's visibility.
        if (isCreated()) {
            viewModel.enabledLiveData.postValue(isVisibleToUser)
        }
        recommendFragment.userVisibleHint = isVisibleToUser
        if (ExperimentFlags.isFlowerLikeViewEnabled()) {
            myLikeFragment.userVisibleHint = isVisibleToUser
        }
        if (ExperimentFlags.isMaskedParty2()) {
            maskedPartyFragment.userVisibleHint = isVisibleToUser
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the filter launch (code 0) reloads; cancelling changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            viewModel.reloadEvent.postValue(Unit)
        }
    }

    private fun showMatchSuccessDialog(user: User) {
        // Inflated with guide_view for layout params but not attached; showGuideView adds it. Both
        // avatars load at eighth size, and tapping opens the message screen for the matched user's
        // id.
        val dialog = LayoutInflater.from(activity).inflate(R.layout.match_success_dialog, requireView().findViewById<FrameLayout>(R.id.guide_view), false)

        XApp.imageLoader.load(
                dialog.findViewById<VDraweeView>(R.id.imageOther),
                UserUtils.getAvatarUrl(user)?.withSizeEighth()
        )

        XApp.imageLoader.load(
                dialog.findViewById<VDraweeView>(R.id.imageMe),
                UserUtils.getAvatarUrl(UserRepository.getCurrentUser())?.withSizeEighth()
        )
        dialog.setOnClickListener {
            MessagesAct.start(requireActivity(), user.id!!)
        }

        showGuideView(dialog)
    }

    private fun showFemaleDislikeDialog() {
        val dialog = LayoutInflater.from(activity).inflate(R.layout.female_dislike_dialog, requireView().findViewById<FrameLayout>(R.id.guide_view), false)

        showGuideView(dialog)
    }

    /**
     * Clears the previous overlay so only one shows, then slides guide_view down over 200ms with
     * no start delay.
     */
    private fun showGuideView(view: View) {
        requireView().findViewById<FrameLayout>(R.id.guide_view).visibility = View.VISIBLE

        requireView().findViewById<FrameLayout>(R.id.guide_view).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.guide_view).addView(view, 0)
        AnimationHelper.animateProperty(requireView().findViewById<FrameLayout>(R.id.guide_view),
                "TranslationY",
                0L,
                200L,
                AccelerateInterpolator(),
                0f, ViewUtils.getStatusBarHeight() + toolbarTopOffset)
                .start()
        // The three-second hide is scheduled when the slide starts, not when it ends.
        scheduleDelayedAction(Action { requireView().findViewById<FrameLayout>(R.id.guide_view).visibility = View.GONE },
                3000L)
    }
}
