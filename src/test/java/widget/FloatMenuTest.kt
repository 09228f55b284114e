/*
 * Checks under Robolectric that a FloatMenu shown at an offset from an activity's decor view lists
 * only the visible items of a menu resource in a RecyclerView, hands the clicked item to its
 * listener and then closes.
 */
package widget

import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvolia.common.android.R
import com.garvolia.common.android.animation.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatMenuTest {
    @Test
    fun showsTheVisibleItemsOfAMenuResourceAndReportsTheChosenOne() {
        val host = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val anchor = host.window.decorView
        val chosen = ArrayList<MenuItem>()
        val floatMenu = FloatMenu(host)
        floatMenu.inflateMenu(R.menu.float_menu_message)
        floatMenu.listener = object : MenuItemListener {
            override fun onItemClick(item: MenuItem) {
                chosen.add(item)
            }
        }

        floatMenu.showAtOffset(anchor, 10, 20)
        // Runs what the main looper has queued for the next 100 ms, so anything posted while
        // showing has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(floatMenu.isShowing)

        val list = floatMenu.contentView.findViewById<RecyclerView>(R.id.recyclerView)!!
        // RecyclerView creates its rows only when laid out, so the list is measured 400 px wide
        // with unbounded height and laid out at that height before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 400, list.measuredHeight)
        // the hidden item is left out
        assertEquals(2, list.adapter!!.itemCount)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("复制", "删除"), rows.map { it.text.toString() })

        // Clicking the second row must hand the listener the menu_delete item alone and close the
        // menu.
        rows[1].performClick()
        assertEquals(listOf(R.id.menu_delete), chosen.map { it.itemId })
        assertFalse(floatMenu.isShowing)
    }
}
