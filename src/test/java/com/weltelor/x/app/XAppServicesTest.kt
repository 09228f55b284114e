package com.weltelor.x.app

import android.os.Looper
import com.mm.rifle.CrashHandlerManager
import com.mm.rifle.Rifle
import com.weltelor.oneid.OneIdStorage
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.setting.account.LogoutAccountAct
import com.weltelor.x.statistics.track.OneIdManager
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The library services XApp starts: statistics upload, Rifle's crash records and the device's OneID. */
@RunWith(RobolectricTestRunner::class)
class XAppServicesTest {

    @Test
    fun startSetsOneId_recordsCaughtCrash_andUploadsAnAppEvent() {
        assertTrue(OneIdManager.getOneId().matches(Regex("[A-Z]{8,16}")))
        assertEquals(OneIdStorage.getOneId(), OneIdManager.getOneId())

        val before = CrashHandlerManager.getInstance().listRecords().size
        try {
            throw IllegalStateException("caught in settings")
        } catch (e: IllegalStateException) {
            Rifle.reportException(e)
        }
        waitUntil {
            CrashHandlerManager.getInstance().listRecords().drop(before)
                .any { record -> record.walk().any { it.isFile && it.readText().contains("caught in settings") } }
        }

        // the app was started before the test pointed it at the stand-in: the upload URL follows the
        // environment once a user with a profile is signed in (XApp.onAppForeground), as at a phone's start
        val server = Backend.connect()
        Backend.loginWithProfile("13809000011", User(info = Info(name = "Tao", gender = "male", age = 29)))
        Backend.login("13809000011")
        Robolectric.buildActivity(LogoutAccountAct::class.java, LogoutAccountAct.createIntent(RuntimeEnvironment.getApplication())).setup()
        waitUntil(20_000) { // the statistics thread uploads on its timer
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            server.statistics().events.any { it.optString("eid") == "e_account_logout_reason_cell" && it.optString("pid") == "p_account_logout" }
        }
    }
}
