package com.weltelor.x.app

import com.mm.rifle.CrashHandlerManager
import com.mm.rifle.Rifle
import com.weltelor.oneid.OneIdStorage
import com.weltelor.x.statistics.track.OneIdManager
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library services XApp starts: Rifle's crash records and the device's OneID. */
@RunWith(RobolectricTestRunner::class)
class XAppServicesTest {

    @Test
    fun startSetsOneId_andRifleRecordsACaughtCrash() {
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
    }
}
