/*
 * Builds a tab pager whose first page is SeeFragment and whose second page, MyLikeFragment, is
 * added only while ExperimentFlags.flowerLikeViewEnabled() is false. Setup runs from
 * onActivityCreated. setupViews fills the adapter, picks the start page from the arguments, builds
 * the custom tabs and subscribes to a companion LiveData, so that other code can switch pages
 * through postSelection or selectTab. setupCountLabel then binds the first tab's subtitle to the
 * repository's received-like count. Tab text size and weight are restyled on every page change.
 */
package com.weltelor.like.ui

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.base.pager.SimpleFragmentPagerAdapter
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.main.recommends.NoScrollViewPager

class LikeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.like_frag, container, false)
    }

    companion object {
        private const val TAG = "LikeFragment"
        const val PAGE_WHO_LIKES_ME = 0
        const val PAGE_I_LIKE = PAGE_WHO_LIKES_ME + 1
        /**
         * Bundle key written by newInstance and read in setupViews to pick the starting page.
         */
        const val DEFAULT_POSITION = "default_position"

        @JvmStatic
        fun newInstance(position: Int = 0) = LikeFragment().apply {
            arguments = Bundle().apply { putInt(DEFAULT_POSITION, position) }
        }

        /**
         * Held in the companion, so every LikeFragment instance shares it. As with any LiveData, a
         * newly attached observer also receives the last posted value, so a re-created view jumps
         * to the most recently requested page.
         */
        private var selectionLiveData = MutableLiveData<Pair<Int, Boolean>>()

        /**
         *
         * @param position 选中项
         * @param triggered 为 true 且当前处于第一页时设置 LikeFlags 标记
         */
        fun postSelection(position: Int, triggered: Boolean = false) {
            // postValue may be called from any thread. Observers get the value on the main thread,
            // and if several posts happen before dispatch, only the latest is delivered.
            selectionLiveData.postValue(Pair(position, triggered))
        }

        /** postSelection under the name the message and container views call. */
        fun selectTab(position: Int, triggered: Boolean = false) = postSelection(position, triggered)
    }

    /**
     * Lazy, so MyLikeFragment is only built when the flag-off paths in setupViews or
     * setUserVisibleHint touch it.
     */
    private val myLikeFragment by lazy { MyLikeFragment.newInstance() }
    private val whoLikesMeFragment = SeeFragment.newInstance()
    private lateinit var adapter: SimpleFragmentPagerAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        // Must run after setupViews, because getTabAt only finds tabs once setupTabs has called
        // setViewPager.
        setupCountLabel()
    }

    private fun setupViews() {
        // On N and above the toolbar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val mToolBar = requireView().findViewById<Toolbar>(R.id.likeToolbar)
            val params = mToolBar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ViewUtils.getStatusBarHeight()
        }
        requireView().findViewById<SmartTabLayout>(R.id.tabLayout)
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    onTabSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        adapter = SimpleFragmentPagerAdapter(childFragmentManager)
        adapter.addFragment(whoLikesMeFragment, "谁喜欢我")
        // With the flag on there is a single tab, and its indicator is coloured white.
        if (!ExperimentFlags.flowerLikeViewEnabled()) {
            adapter.addFragment(myLikeFragment, "喜欢了谁")
        } else {
            requireView().findViewById<SmartTabLayout>(R.id.tabLayout)
                .setSelectedIndicatorColors(resources.getColor(R.color.white))
        }
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = adapter
        // getInt returns 0 for an absent key, and missing arguments also fall back to page 0.
        val defaultPosition = arguments?.getInt(DEFAULT_POSITION) ?: 0
        val viewPager = requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
        // Set before setupTabs, so the initial styling call there styles the correct tab.
        viewPager.currentItem = defaultPosition
        setupTabs(viewPager)
        selectionLiveData.observe(viewLifecycleOwner, Observer { pair ->
            val viewPager = requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
            // The flag is set only when the request arrives while page 0 is showing. For example,
            // (1, true) on page 0 sets it and then moves to page 1, while (1, true) on page 1 only
            // switches.
            if (viewPager.currentItem == PAGE_WHO_LIKES_ME && pair.second)
                skipNextLikeCacheClear = true
            val viewPager1 = requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
            viewPager1.setCurrentItem(pair.first)
        })
    }

    private fun setupCountLabel() {
        val countView = requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(PAGE_WHO_LIKES_ME).findViewById<View>(R.id.item_subtitle) as TextView
        // Bound to viewLifecycleOwner, so it ends with the view.
        val viewScope: LifecycleOwner = viewLifecycleOwner
        RelationshipRepository.getReceivedLikeCountLive().observe(viewScope, LikeCountObserver(countView))
    }

    private fun setupTabs(viewPager: ViewPager) {
        requireView().findViewById<SmartTabLayout>(R.id.tabLayout).setCustomTabView(object : SmartTabLayout.TabProvider {
            override fun createTabView(container: ViewGroup?, position: Int, adapter: PagerAdapter?): View {
                // attachToRoot is false because SmartTabLayout adds the returned view itself.
                val customView = layoutInflater.inflate(R.layout.custom_t, requireView().findViewById<SmartTabLayout>(R.id.tabLayout), false)
                customView.findViewById<TextView>(R.id.item_subtitle).text = this@LikeFragment.adapter.getPageTitle(position)
                // The second tab gets asymmetric padding and a hidden dot.
                if (position == PAGE_I_LIKE) {
                    customView.setPadding(DisplayUtil.dpToPx(24f), 0, DisplayUtil.dpToPx(13f), 0)
                    customView.findViewById<View>(R.id.item_subtitle_dot).visibility = View.INVISIBLE
                }
                return customView
            }
        })
        requireView().findViewById<SmartTabLayout>(R.id.tabLayout).setViewPager(viewPager)
        // onPageSelected does not fire for the initial page, so styles are applied once here.
        updateTabStyles(viewPager.currentItem)
    }

    fun onTabSelected(position: Int) {
        updateTabStyles(position)
    }

    /**
     * With the flag off and position 1, the first tab becomes 16f normal and the second 20f bold.
     * With the flag on, only the first tab exists and it is always 20f bold, whatever the
     * position.
     */
    private fun updateTabStyles(position: Int) {
        val textView = requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(PAGE_WHO_LIKES_ME).findViewById<View>(R.id.item_subtitle) as TextView
        if (ExperimentFlags.flowerLikeViewEnabled()) {
            textView.textSize = 20f
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            val textView2 =  requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(PAGE_I_LIKE).findViewById<View>(R.id.item_subtitle) as TextView
            if (position == PAGE_WHO_LIKES_ME) {
                textView.textSize = 20f
                textView2.textSize = 16f
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView2.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                textView.textSize = 16f
                textView2.textSize = 20f
                textView2.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }


    /**
     * Forwards visibility to the child pages. MyLikeFragment is touched only when the flag is off,
     * which keeps the lazy instance unbuilt otherwise.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        whoLikesMeFragment.userVisibleHint = isVisibleToUser
        if (!ExperimentFlags.flowerLikeViewEnabled()) {
            myLikeFragment.userVisibleHint = isVisibleToUser
        }
    }

    /**
     * The observers were registered on viewLifecycleOwner, so they detach with the view and need
     * no removal here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
