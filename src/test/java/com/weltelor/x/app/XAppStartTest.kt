/*
 * Starts the app through TestXApp and checks that Fresco is initialized at start. It also checks
 * that AppEventBus tracks the foreground state and the current activity's class name.
 */
package com.weltelor.x.app

import android.app.Activity
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start: XApp sets up the image pipeline and follows the app's activities. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestXApp::class)
class XAppStartTest {

    @Test
    fun startSetsUpImagesAndFollowsTheForeground() {
        assertTrue(Fresco.hasBeenInitialized())
        // Subscribed before any activity starts, so both the foreground and the background events
        // are recorded, in that order.
        val events = AppEventBus.events().test()

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(AppEventBus.isForeground())
        assertEquals(Activity::class.java.name, AppEventBus.currentActivity)

        // Pausing and stopping the only activity turns foreground off.
        controller.pause().stop()
        assertFalse(AppEventBus.isForeground())
        events.assertValueCount(2)
        assertTrue(events.values()[0].foreground)
        assertFalse(events.values()[1].foreground)
    }
}
