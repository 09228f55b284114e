package com.weltelor.x.app

import com.garvolia.foxstatistics.Statistics
import com.mm.rifle.CrashHandlerManager
import com.mm.rifle.Rifle
import com.weltelor.oneid.OneIdStorage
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

/** The library services XApp starts: statistics upload, Rifle's crash records and the device's OneID. */
@RunWith(RobolectricTestRunner::class)
class XAppServicesTest {

    @Test
    fun startSetsOneId_recordsCaughtCrash_andUploadsEventsToTheEnvironmentsServer() {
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

        val server = Backend.connect()
        Backend.login("13809000011")
        // the account screen reports its module view
        Robolectric.buildActivity(LogoutAccountAct::class.java, LogoutAccountAct.createIntent(RuntimeEnvironment.getApplication())).setup()
        waitUntil(30_000) {
            Statistics.flushLogs()
            server.statistics().events.any { it.optString("eid") == "e_account_logout_reason_cell" }
        }
    }
}
