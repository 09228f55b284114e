/*
 * Checks that reportDeviceMarks posts the device fingerprint for the signed-in user. It logs in to
 * the test Backend, reports, and waits until the server holds marks for that user. It then expects
 * exactly one mark, equal to SmAntiFraud.getBaseSyn().
 */
package com.weltelor.x.device

import com.ishumei.smantifraud.SmAntiFraud
import com.weltelor.x.device.repository.DeviceRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {

    @Test
    fun reportDeviceMarks_postsTheDeviceFingerprintForTheUser() {
        val server = Backend.connect()
        val me = Backend.login("13800000041")

        DeviceRepository.getInstance().reportDeviceMarks()

        waitUntil { server.deviceMarksOf(me).isNotEmpty() }
        assertEquals(listOf(SmAntiFraud.getBaseSyn()), server.deviceMarksOf(me))
    }
}
