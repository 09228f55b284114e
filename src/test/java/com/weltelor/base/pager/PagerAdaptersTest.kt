/*
 * Checks the two pager adapters inside a ViewPager set as the activity's content.
 * SimpleFragmentPagerAdapter serves fragments with titles and tracks the primary one, and
 * ViewListPagerAdapter adds and removes plain views. After each adapter or page change the main
 * looper is idled, so the pager finishes populating before anything is asserted.
 */
package com.weltelor.base.pager

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagerAdaptersTest {

    /**
     * Minimal fragment whose view is a bare FrameLayout.
     */
    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    /**
     * Makes the pager the activity's content with a freshly generated id, which fragment pages
     * need as their container id.
     */
    private fun pagerIn(activity: FragmentActivity): ViewPager {
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        return pager
    }

    @Test
    fun fragmentPagesAreServedByTitleAndThePrimaryIsVisible() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = pagerIn(activity)
        val adapter = SimpleFragmentPagerAdapter(activity.supportFragmentManager)
        val pages = listOf("likes", "visitors", "matches").map { it to Page() }
        pages.forEach { (title, page) -> adapter.addFragment(page, title) }
        pager.adapter = adapter
        // Idling the main looper lets the pager create and attach its first pages before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, adapter.count)
        assertEquals("visitors", adapter.getPageTitle(1))
        // With no page chosen, the first one is primary and is also found by its title.
        assertSame(pages[0].second, adapter.currentPrimary)
        assertSame(pages[0].second, adapter.getFragmentByTitle("likes"))
        // Only the primary page has a true visible hint; its neighbour's hint is false.
        assertTrue(pages[0].second.isResumed && pages[0].second.userVisibleHint)
        assertFalse(pages[1].second.userVisibleHint)

        // Jumps straight to the last page without a smooth scroll.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The primary follows the current page, and the visible hints move with it.
        assertSame(pages[2].second, adapter.currentPrimary)
        assertSame(pages[2].second, adapter.getFragmentByTitle("matches"))
        assertTrue(pages[2].second.userVisibleHint)
        assertFalse(pages[0].second.userVisibleHint)
        // the first page, two away from the current one, is detached
        assertTrue(pages[0].second.isDetached)
    }

    @Test
    fun viewPagesAreAddedAndRemovedWithTheirPosition() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = pagerIn(activity)
        val adapter = ViewListPagerAdapter()
        // Each view's text doubles as its page title.
        val views = listOf("phone", "code", "name").map { TextView(activity).apply { text = it } }
        views.forEach { adapter.addView(it, it.text.toString()) }
        pager.adapter = adapter
        shadowOf(Looper.getMainLooper()).idle()
        // At page 0 the neighbouring view is already attached to the pager.
        assertSame(pager, views[1].parent)

        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        // After the jump to the last page the first view is removed from the pager, yet the
        // adapter still keeps every view by position.
        assertEquals(null, views[0].parent)
        assertSame(views[2], adapter.getView(2))
        assertEquals("name", adapter.getPageTitle(2))
    }
}
