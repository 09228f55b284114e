/*
 * Drives the statistics library end to end against a local upload server. Each test starts the
 * server and points UploadConfig at it before Statistics is initialised, and stops it afterwards.
 * The test records app, page and module events and makes the first upload fail. It then polls
 * until every event has either reached the server or is still in one of the two SQLite caches, and
 * again until all seven have arrived. Assertions read the decoded events and the first accepted
 * batch back through the server, while awaitTrue and Check let those polls throw and time out.
 */
package com.garvolia.foxstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.core.util.Pair;

import com.garvolia.common.android.animation.BaseApplication;

import com.garvolia.foxstatistics.cache.SQLiteCacheHelper;
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper;
import com.garvolia.foxstatistics.server.StatisticsUploadServer;
import com.garvolia.foxstatistics.upload.UploadConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library alone, without the app's own start (XApp initialises statistics with its own settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StatisticsTest {

    /**
     * Local server that counts requests and keeps the batches and events it accepted; a new one is
     * made for each test.
     */
    private StatisticsUploadServer server;

    @Before
    public void setUp() throws Exception {
        server = new StatisticsUploadServer();
        server.start();
        // The upload URL is set before Statistics.init, so uploads go to the local server.
        UploadConfig.setServerUrl(server.getUploadUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreStoredAndUploadedInBatches() throws Exception {
        // The second argument comes back as source.app and the third as source.mode in the
        // uploaded batch; the third is also the mode storedRows counts by.
        Statistics.init(RuntimeEnvironment.getApplication(), "weltelor", "debug", false, "store", "100");
        // This activity, set up here and paused and stopped later, supplies the app lifecycle
        // around which the kinds check expects appstart and appquit.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // the first upload fails: the rows stay stored and go out with the next flush
        server.failNext(1);
        Statistics.sendMV("e_banner", "p_home");
        Statistics.sendMC("e_like", "p_home", new Pair<Object, Object>("uid", "42"));
        Statistics.flushLogs();
        // Two requests with one accepted batch means one upload failed and one succeeded; the row
        // check says each of the three events recorded so far is either delivered or still cached,
        // so the failure neither lost nor duplicated any.
        awaitTrue(() -> server.getRequestCount() == 2 && server.getBatches().size() == 1
                && storedRows() == 3 - server.getEvents().size());

        // a module event sent without a page id takes the current page's id, request id and extras
        StatisticsPageHelper page = new StatisticsPageHelper("p_profile", "ProfileAct");
        // These extras come back under exts.pageExtras of the event sent while the page is
        // current.
        page.setPageExtras(new JSONObject().put("other_uid", "7"));
        page.startPage();
        // Sent between startPage and endPage, so this page is the current one.
        Statistics.sendMC("e_follow", null);
        page.endPage();

        // Pausing and stopping the test's one activity is what the appquit check below relies on.
        activity.pause().stop();
        // a flush finding the failed batch still in flight skips it, so flush until all are in
        awaitTrue(() -> {
            // Each poll flushes again, with 200 ms between tries; the 7 are appstart, the banner
            // mv, both mc events, the page's pv and pd, and appquit.
            Statistics.flushLogs();
            return server.getEvents().size() == 7 && storedRows() == 0;
        });

        List<String> kinds = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            kinds.add(event.getString("tt"));
        }
        // The list of kinds is the failure message, so a missing kind shows what did arrive.
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("appstart", "mv", "mc", "appquit")));
        JSONObject click = findEvent("mc", "e_like");
        assertEquals("42", click.getJSONObject("exts").getString("uid"));
        // The extra pair given to sendMC lands under exts, and the explicit page id is kept.
        assertEquals("p_home", click.getString("pid"));
        JSONObject follow = findEvent("mc", "e_follow");
        assertEquals("p_profile", follow.getString("pid"));
        assertEquals("ProfileAct", follow.getString("clsnm"));
        // Sharing the pv event's request id ties the follow click to that page view.
        assertEquals(findEvent("pv", null).getString("reqid"), follow.getString("reqid"));
        assertEquals("7", follow.getJSONObject("exts").getJSONObject("pageExtras").getString("other_uid"));
        // The pd event's duration must be present and not negative.
        assertTrue(findEvent("pd", null).getDouble("duration") >= 0);
        // The first accepted batch identifies the app, its mode and the device.
        JSONObject batch = server.getBatches().get(0);
        assertEquals("weltelor", batch.getJSONObject("source").getString("app"));
        assertEquals("debug", batch.getJSONObject("source").getString("mode"));
        assertFalse(batch.getJSONObject("device").getString("localid").isEmpty());
    }

    /**
     * Returns the first event with the given tt, also matching eid unless eId is null, and fails
     * the test if none matches.
     */
    private JSONObject findEvent(String kind, String eId) throws Exception {
        for (JSONObject event : server.getEvents()) {
            if (kind.equals(event.getString("tt")) && (eId == null || eId.equals(event.optString("eid")))) {
                return event;
            }
        }
        throw new AssertionError("no " + kind);
    }

    /**
     * Rows left in both SQLite caches for the debug mode; zero means nothing is waiting for
     * upload.
     */
    private static int storedRows() {
        return SQLiteCacheHelper.normal().getEventsNum("debug") + SQLiteCacheHelper.atOnce().getEventsNum("debug");
    }

    /**
     * A check may throw, so JSON reads and counts can be polled directly.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Evaluates the check first and then every 200 ms, failing with "timed out" once ten seconds
     * have passed; a check that is true at once returns without waiting.
     */
    private static void awaitTrue(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(200);
        }
    }
}
