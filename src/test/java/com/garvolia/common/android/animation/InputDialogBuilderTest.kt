/*
 * Drives a dialog built by InputDialogBuilder over a TestHost activity and idles the main looper
 * by hand after each show and tap so that posted work runs. One test requires input, caps it at
 * five characters, and checks that the positive button stays disabled and ignores taps until text
 * is entered. Confirming then hands the trimmed text to the callback, closes the dialog and
 * notifies the host once. The other test checks that the negative button closes the dialog without
 * calling back, even with text typed.
 */
package com.garvolia.common.android.animation

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.garvolia.common.android.AppResources
import common.functions.Callback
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
class InputDialogBuilderTest {
    /**
     * Robolectric's main looper does not run posted messages by itself, and idle() runs everything
     * that is due at the current clock time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger tap, which a disabled button ignores (performClick would not). */
    private fun tap(view: View) {
        // Down and up share this downTime, and the up is stamped 10 ms later so the pair reads as
        // a short press. Idling afterwards runs the click that the view posts on release.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    @Test
    fun requiredInputIsRefusedWhileEmptyAndTheTypedTextIsReturned() {
        val host = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val typed = ArrayList<String>()
        val dialog = InputDialogBuilder(host)
            .setRequireInput(true)
            .setMaxLines(10)
            .setMaxLength(5)
            .setInputCallback(Callback { typed.add(it) })
            .build()
        dialog.show()
        idle()

        val edit = dialog.findViewById<EditText>(AppResources.id.edit_text)!!
        val ok = dialog.findPositiveButton()
        assertFalse(ok.isEnabled)
        tap(ok)
        assertTrue(typed.isEmpty())
        assertTrue(dialog.isShowing)

        // The text passes through the length filter. The field becomes non-empty, and that is what
        // enables the positive button checked next.
        edit.setText("other reason")
        assertEquals("other", edit.text.toString()) // max length 5
        assertTrue(ok.isEnabled)
        tap(ok)

        assertEquals(listOf("other"), typed)
        assertFalse(dialog.isShowing)
        // Moves the looper clock forward 200 ms, so messages posted with a delay of up to that
        // long run before the host's close counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, host.inputDialogsClosed)
    }

    @Test
    fun cancelReturnsNothing() {
        val host = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val typed = ArrayList<String>()
        val dialog = InputDialogBuilder(host).setInputCallback(Callback { typed.add(it) }).build()
        dialog.show()
        idle()
        dialog.findViewById<EditText>(AppResources.id.edit_text)!!.setText("abc")
        // performClick is enough here because the cancel button is enabled. The typed "abc" must
        // not reach the callback.
        dialog.findNegativeButton().performClick()
        idle()
        assertTrue(typed.isEmpty())
        assertFalse(dialog.isShowing)
    }
}
