/*
 * Drives the app's start under Robolectric against the backend that Backend.connect points it at.
 * Most tests log a user in with a full profile, launch SplashAct with the package's launcher
 * intent, and take the activity it starts from the shadow application's queue to see where it
 * routes. Some then build MainAct from that intent to check its tabs and deep-link forwarding.
 * Posted work runs only when the main looper is idled, so each step idles it, and waitUntil also
 * sleeps so io-thread work can finish.
 */
package com.weltelor.x.ui

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.weltelor.app.R
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.scheme.SchemeHelper
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app's start as a phone runs it: SplashAct from the launcher, then MainAct and its tabs. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.connect()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Starts SplashAct as the launcher would, optionally with a scheme string under SCHEME_KEY,
     * and polls until it starts an activity. nextStartedActivity removes the intent it returns,
     * and waitUntil fails after 10 s.
     */
    private fun launch(extra: String? = null): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extra?.let { intent.putExtra(SchemeHelper.SCHEME_KEY, it) }
        Robolectric.buildActivity(SplashAct::class.java, intent).setup()
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Logs in, saves the name, gender and age, and has the server mark identity as verified. It
     * then refreshes the local user so SplashAct sees a complete profile, and returns the user id.
     */
    private fun loginComplete() = Backend.loginWithProfile("13800000031",
        User(info = Info(name = "Lin", gender = "female", age = 27), verifications = Verifications(identityVerified = true)))
        .also { UserRepository.refreshUser(it).await() }

    @Test
    fun firstLaunch_privacyAccepted_reachesWelcome() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SplashAct::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        // Accepting the privacy dialog with no one logged in leads to WelcomeAct.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(WelcomeAct::class.java.name, next!!.component!!.className)
    }

    @Test
    fun loggedInWithProfile_reachesMainWithTabs() {
        loginComplete()
        val next = launch()
        assertEquals(MainAct::class.java.name, next.component!!.className)

        // Idling after setup lets the tab fragment transaction run; RECOMMEND is the tab selected
        // when no other tab is asked for.
        val main = Robolectric.buildActivity(MainAct::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainTab.RECOMMEND.resourceId, main.findViewById<BottomNavigationView>(R.id.main_tabs).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainTab.RECOMMEND.name)!!.isVisible)
    }

    @Test
    fun messageDeepLink_reachesMainCarryingTheConversation() {
        loginComplete()
        // The link names user 42 and carries PROCESSED_TRUE. SplashAct forwards to MainAct with
        // the MessagesAct intent stored under ORIGIN_INTENT_KEY.
        val next = launch("weltelor://${SchemeHelper.MESSAGE_HOST}?${SchemeHelper.OTHER_USER_ID_KEY}=42&${SchemeHelper.PROCESSED_TRUE}")
        assertEquals(MainAct::class.java.name, next.component!!.className)
        val target = next.getParcelableExtra<Intent>(SchemeHelper.ORIGIN_INTENT_KEY)!!
        assertEquals(MessagesAct::class.java.name, target.component!!.className)

        Robolectric.buildActivity(MainAct::class.java, next).setup()
        // This is read right after setup without idling, so MainAct must start MessagesAct during
        // its own setup.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MessagesAct::class.java.name, opened.component!!.className)
        assertEquals(42L, opened.getLongExtra(MessagesAct.EXTRA_USER_ID, 0L))
    }

    @Test
    fun splash_leftDuringItsCountdown_opensNothingAfterward() {
        loginComplete()
        val now = System.currentTimeMillis()
        // A splash that opened one day (86,400,000 ms) ago and closes one day from now is live, so
        // SplashAct shows it and starts its countdown.
        Backend.server.setSplash(JsonParser.parseString(
            """{"splashInfo": {"open": true, "name": "Spring", "startTime": ${now - 86_400_000}, "endTime": ${now + 86_400_000}}}""").asJsonObject)
        val splash = Robolectric.buildActivity(SplashAct::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        waitUntil { splash.get().findViewById<View>(R.id.splash_layout).visibility == View.VISIBLE }

        // Leaving the splash, then running 4 s of simulated time, checks that its countdown starts
        // nothing once the activity is destroyed.
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Thread.sleep(500) // the next screen is chosen after a read on the io thread
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mainAct_switchesTabs() {
        loginComplete()
        val controller = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup()
        val main = controller.get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.main_tabs)

        // Setting selectedItemId fires the navigation listener. The old tab's fragment is hidden,
        // not removed, so its tag still resolves.
        tabs.selectedItemId = MainTab.ME.resourceId
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainTab.ME.name)!!.isVisible)
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainTab.RECOMMEND.name)!!.isHidden)

        // A new intent sent to a running MainAct switches both the selected item and the shown
        // fragment.
        controller.newIntent(MainAct.createIntent(main, MainTab.CONVERSATION, true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainTab.CONVERSATION.resourceId, tabs.selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainTab.CONVERSATION.name)!!.isVisible)
    }
}
