/*
 * Shows a horizontally paged strip of dating cards and reports card views to analytics.
 * updateDatings is the single entry point: it builds or rebuilds the ViewPager and its
 * DatingCardAdapter when needed, sizes the pager by card count, hands the list to the adapter and
 * logs the current page. The page-change listener logs each newly selected page the same way.
 * trackPageShown reads cards back from the adapter rather than from the local list. The lifecycle
 * owner must come from the two-argument constructor before the first update, because building the
 * adapter reads it.
 */
package com.weltelor.x.message.ui.item

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import app.ui.viewutil.DisplayUtil
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.statistics.EventTracker

@SuppressLint("ViewConstructor")
class DatingCardsView(context: Context) : FrameLayout(context) {
    private var datings: List<Dating> = ArrayList()
    private var viewPager: ViewPager? = null
    private var adapter: DatingCardAdapter? = null
    /**
     * This is lateinit, so using the one-argument constructor and then calling updateDatings
     * throws when createViewPager reads it.
     */
    private lateinit var mLifecycleOwner: LifecycleOwner

    constructor(context: Context, lifecycleOwner: LifecycleOwner): this(context) {
        this.mLifecycleOwner = lifecycleOwner
    }

    /**
     * Drops the pager and adapter so that the next updateDatings builds fresh ones.
     */
    fun clear() {
        adapter = null
        viewPager = null
        removeAllViews()
    }

    fun updateDatings(list: List<Dating>) {
        // Rebuild the pager when switching between a single card and several cards
        if (datings.size <= 1 && list.size > 1 ||
            datings.size > 1 && list.size <= 1) {
            // For example, going from one card to three or from three to zero rebuilds the pager;
            // going from two to five keeps the existing one.
            removeAllViews()
            initViewPager()
        }
        // Covers the first call and any call after clear().
        if (viewPager == null || adapter == null) {
            initViewPager()
        }
        datings = list
        setViewPagerWidth(list.size)
        adapter?.updateDatings(list)
        viewPager?.let { trackPageShown(it.currentItem) }
    }

    private fun initViewPager() {
        createViewPager()
        viewPager?.addOnPageChangeListener(pageChangeListener)
        viewPager?.adapter = adapter
    }

    private fun createViewPager() {
        viewPager = ViewPager(context)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(138f)).apply {
            setMargins(0, DisplayUtil.dpToPx(8f), 0, DisplayUtil.dpToPx(24f))
        }
        viewPager?.layoutParams = params
        // With clipToPadding off, the 12dp side padding lets neighbouring pages show at the edges.
        viewPager?.clipToPadding = false
        viewPager?.setPadding(DisplayUtil.dpToPx(12f), 0, DisplayUtil.dpToPx(12f), 0)
        addView(viewPager)
        adapter = DatingCardAdapter(mLifecycleOwner, context)
    }
    
    private fun setViewPagerWidth(count: Int) {
        val params = viewPager?.layoutParams
        // Zero or one card gets a fixed 338dp width, while several cards span the parent.
        if (count <= 1) {
            params?.width = DisplayUtil.dpToPx(338f)
        } else {
            params?.width = LayoutParams.MATCH_PARENT
        }
        if (params != null) {
            viewPager?.layoutParams = params
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            
        }

        override fun onPageSelected(position: Int) {
            trackPageShown(position)
        }

    }

    private fun trackPageShown(position: Int) {
        // A missing adapter or an out-of-range position ends here without logging.
        val dating = adapter?.getDatings()?.getOrNull(position) ?: return
        val event = getStatusEvent(dating)
        if (event != null) {
            EventTracker.sendModuleView("p_message_list_view", event)
        }
    }


    private fun getStatusEvent(dating: Dating): String? {
        val status = DatingHelper.getDatingStatus(dating)
        // Only a waiting card that needs a countdown, or a video-calling card, yields an event;
        // every other status logs nothing.
        return when (status) {
                DatingStatus.WaitingToStart -> if (dating.isNeedCountDown) "e_date_chatlist_datecard_startdate" else null
                DatingStatus.VideoCalling -> "e_date_chatlist_datecard_restartdate"
                else -> {
                    null
                }
            }
        }

}
