/*
 * Exercises MaterialDialog as built from the host's dialogBuilder. The tests cover title, content
 * and buttons, single- and multi-choice lists, a plain item list and the two progress dialog
 * factories. Each test shows the dialog, idles the main looper and then acts on its views
 * directly. List rows are driven by the row helper, which builds a row from the adapter and fires
 * the list's item click, so the dialog's own click handling runs without layout or touch events.
 */
package com.garvolia.common.android.animation

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garvolia.common.android.AppResources
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MaterialDialogTest {
    /**
     * Recreated in setUp before every test, so no dialog state carries from one test into the
     * next.
     */
    private lateinit var host: TestHost

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(TestHost::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Asks the adapter for a detached row (null convertView). It then calls performItemClick with
     * position and id both equal to index, which reaches the list's item click listener as a tap
     * on that row would.
     */
    private fun row(dialog: MaterialDialog, index: Int): View {
        val list = dialog.listView!!
        val view = list.adapter.getView(index, null, list)
        list.performItemClick(view, index, index.toLong())
        return view
    }

    @Test
    fun showsTitleContentAndButtonsAndRunsThePressedOne() {
        var confirmed = 0
        var cancelled = 0
        val dialog = host.dialogBuilder()
            .title("Switch to voice?")
            .content("The network is poor")
            .positive("Yes") { confirmed++ }
            .negative("No") { cancelled++ }
            .show()
        idle()

        assertTrue(dialog.isShowing)
        // ShadowDialog records the most recently shown dialog, so this proves show() put this
        // dialog on screen.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertEquals("Switch to voice?", dialog.titleView.text.toString())
        assertEquals("The network is poor", dialog.findViewById<TextView>(AppResources.id.content)!!.text.toString())
        // Only positive and negative were set, so two buttons are counted and the neutral one is
        // GONE.
        assertEquals(2, dialog.countButtons())
        assertEquals(View.GONE, dialog.findNeutralButton().visibility)

        // Pressing positive runs only its own action and also dismisses the dialog.
        dialog.findPositiveButton().performClick()
        assertEquals(1, confirmed)
        assertEquals(0, cancelled)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun singleChoiceListHandsBackTheTappedItem() {
        var picked: Pair<Int, CharSequence?>? = null
        val dialog = host.dialogBuilder()
            .setItemsArray(arrayOf("Ads", "Spam", "Other"))
            .setSingleChoiceItems(-1) { _, _, which, text -> picked = which to text }
            .show()
        idle()

        assertEquals(3, dialog.listView!!.adapter.count)
        // Tapping row 1 reports index 1 with "Spam", records it as selectedIndex and closes the
        // dialog at once, with no confirm button involved.
        row(dialog, 1)
        assertEquals(1 to "Spam", picked)
        assertEquals(1, dialog.selectedIndex)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun multiChoiceListHandsBackTheCheckedItemsOnConfirm() {
        var which: Array<Int>? = null
        var texts: Array<CharSequence>? = null
        val dialog = host.dialogBuilder()
            .setItemsArray(arrayOf("Photos", "Voice", "Video"))
            .setMultiChoiceItems(null) { _, w, t -> which = w; texts = t }
            .setPositiveText("OK")
            .show()
        idle()

        // Row 2 is checked, then row 0, then row 2 again. This leaves only index 0, and nothing is
        // reported until positive is pressed.
        row(dialog, 2)
        row(dialog, 0)
        row(dialog, 2) // unchecks again
        assertNull(which)
        dialog.findPositiveButton().performClick()

        // Only index 0 and its text "Photos" are handed back, showing that the unchecked row 2 was
        // dropped.
        assertArrayEquals(arrayOf(0), which)
        assertArrayEquals(arrayOf<CharSequence>("Photos"), texts)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun multiChoiceRefusesPastTheLimit() {
        var refused = 0
        val dialog = host.dialogBuilder()
            .setItemsArray(arrayOf("a", "b", "c"))
            .setMultiChoiceItems(arrayOf(0), { _, _, _ -> })
            .setMaxSelection(1) { refused++ }
            .setPositiveText("OK")
            .show()
        idle()

        row(dialog, 1)
        assertEquals(1, refused)
        assertEquals(listOf(0), dialog.selectedIndices!!.toList())
    }

    @Test
    fun plainListDismissesThenReportsPositionAndText() {
        var picked: Pair<Int, CharSequence?>? = null
        val dialog = host.dialogBuilder()
            .items(listOf("Copy", "Delete: all"))
            .itemsCallback { d, _, which, text -> assertFalse(d.isShowing); picked = which to text }
            .show()
        idle()

        row(dialog, 1)
        assertEquals(1 to "Delete: all", picked)
    }

    @Test
    fun progressDialogShowsItsMessage() {
        // Without describe text the describe view stays GONE. The createProgressDialogWithText
        // factory below makes it visible with the given text.
        val plain = MaterialDialog.createProgressDialog(host, "Please wait")
        plain.show()
        idle()
        assertTrue(plain.isShowing)
        assertEquals("Please wait", plain.findViewById<TextView>(AppResources.id.message)!!.text.toString())
        assertEquals(View.GONE, plain.findViewById<View>(AppResources.id.describe)!!.visibility)
        plain.dismiss()

        val described = MaterialDialog.createProgressDialogWithText(host, "Uploading", "2 of 3")
        described.show()
        idle()
        val describe = described.findViewById<TextView>(AppResources.id.describe)!!
        assertEquals(View.VISIBLE, describe.visibility)
        assertEquals("2 of 3", describe.text.toString())
    }
}
