/*
 * Checks that DatingStatsReporter's key-event and remote-video reports reach a local
 * StatisticsUploadServer carrying the dating's fields. setUp starts the server and points
 * UploadConfig at its URL before Statistics.init. The test then reports twice, flushes the logs on
 * a poll until both event ids arrive, and reads each event's "exts" object. tearDown stops the
 * server after each test.
 */
package com.weltelor.x.dating.report

import com.garvolia.foxstatistics.Statistics
import com.garvolia.foxstatistics.server.StatisticsUploadServer
import com.garvolia.foxstatistics.upload.UploadConfig
import com.weltelor.x.dating.data.Dating
import io.agora.rtc.IRtcEngineEventHandler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The call-quality reports of a dating, as the statistics upload receives them. */
@RunWith(RobolectricTestRunner::class)
class DatingStatsReporterTest {

    private val server = StatisticsUploadServer()

    @Before
    fun setUp() {
        server.start()
        UploadConfig.setServerUrl(server.uploadUrl)
        Statistics.init(RuntimeEnvironment.getApplication(), "weltelor", "debug", false, "store", "100")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun keyEventsAndStreamStats_reachTheUploadKeyedByTheDating() {
        val dating = Dating(userID = 7, datingUserID = 8, datingID = 99)
        DatingStatsReporter.reportKeyEvent("p_video_chat", dating, DatingStatsReporter.STAGE_TWO, "joined", "")
        DatingStatsReporter.reportRemoteVideoStats("p_video_chat", dating,
            IRtcEngineEventHandler.RemoteVideoStats().apply { receivedBitrate = 640; frozenRate = 3 })

        val deadline = System.currentTimeMillis() + 10_000
        // Each pass flushes the buffered logs and sleeps 200 ms; after ten seconds without both
        // events the check fails with "no upload".
        while (events("e_dating_quality_key_event").isEmpty() || events("e_dating_quality_data").isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "no upload" }
            Statistics.flushLogs()
            Thread.sleep(200)
        }
        val key = events("e_dating_quality_key_event").single().getJSONObject("exts")
        assertEquals(99, key.getInt("dating_id"))
        // STAGE_TWO arrives in the upload as the number 2.
        assertEquals(2, key.getInt("dating_stage"))
        assertEquals("joined", key.getString("event"))
        val video = events("e_dating_quality_data").single().getJSONObject("exts")
        assertEquals(640, video.getInt("bitrate"))
        // other_user_id carries the dating's datingUserID, 8, not its userID, 7.
        assertEquals(8, video.getInt("other_user_id"))
    }

    /**
     * Keeps only the received events whose "eid" equals the given id, in the order the server
     * recorded them.
     */
    private fun events(eid: String): List<JSONObject> = server.events.filter { it.optString("eid") == eid }
}
