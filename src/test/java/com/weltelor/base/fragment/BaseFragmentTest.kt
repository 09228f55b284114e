/*
 * Checks BaseFragment's visibility callbacks inside a real activity. PageFragment logs each
 * onVisible and onInvisible call. The test drives resume, pause, hide and show, and compares the
 * log and isLazyVisible after each step.
 */
package com.weltelor.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /**
     * Records each visibility change after letting BaseFragment run its own handling first.
     */
    class PageFragment : BaseFragment() {
        val events = ArrayList<String>()

        /**
         * A bare FrameLayout is enough, since only lifecycle and visibility are checked.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

        override fun onVisible() {
            super.onVisible()
            events.add("visible")
        }

        override fun onInvisible() {
            super.onInvisible()
            events.add("invisible")
        }
    }

    @Test
    fun visibilityFollowsResumePauseAndHide() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val fragment = PageFragment()
        // commitNow runs the transaction at once, so the fragment is resumed and has reported
        // visible before the next line.
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        assertEquals(listOf("visible"), fragment.events)
        assertEquals(true, fragment.isLazyVisible)

        // Pausing the activity reports invisible, and resuming reports visible again.
        controller.pause()
        controller.resume()
        assertEquals(listOf("visible", "invisible", "visible"), fragment.events)

        // Hiding flips isLazyVisible; showing again reports visible after the hide's invisible.
        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        assertEquals(false, fragment.isLazyVisible)
        activity.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        assertEquals(listOf("visible", "invisible", "visible", "invisible", "visible"), fragment.events)

        // a hidden fragment stays invisible across a resume
        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        controller.pause()
        controller.resume()
        assertEquals(false, fragment.isLazyVisible)
    }
}
