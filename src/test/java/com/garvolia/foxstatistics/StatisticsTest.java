package com.garvolia.foxstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.core.util.Pair;

import com.garvolia.foxstatistics.cache.SQLiteCacheHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StatisticsUploadServer server;

    @Before
    public void setUp() throws Exception {
        server = new StatisticsUploadServer();
        server.start();
        UploadConfig.setServerUrl(server.getUploadUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreStoredAndUploadedInBatches() throws Exception {
        Statistics.init(RuntimeEnvironment.getApplication(), "weltelor", "debug", false, "store", "100");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // the first upload fails: the rows stay stored and go out with the next flush
        server.failNext(1);
        Statistics.sendMV("e_banner", "p_home");
        Statistics.sendMC("e_like", "p_home", new Pair<Object, Object>("uid", "42"));
        Statistics.flushLogs();
        awaitTrue(() -> server.getRequestCount() == 2 && server.getBatches().size() == 1
                && storedRows() == 3 - server.getEvents().size());

        activity.pause().stop();
        // a flush finding the failed batch still in flight skips it, so flush until all are in
        awaitTrue(() -> {
            Statistics.flushLogs();
            return server.getEvents().size() == 4 && storedRows() == 0;
        });

        List<String> kinds = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            kinds.add(event.getString("tt"));
        }
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("appstart", "mv", "mc", "appquit")));
        JSONObject click = findEvent("mc");
        assertEquals("42", click.getJSONObject("exts").getString("uid"));
        assertEquals("p_home", click.getString("pid"));
        JSONObject batch = server.getBatches().get(0);
        assertEquals("weltelor", batch.getJSONObject("source").getString("app"));
        assertEquals("debug", batch.getJSONObject("source").getString("mode"));
        assertFalse(batch.getJSONObject("device").getString("localid").isEmpty());
    }

    private JSONObject findEvent(String kind) throws Exception {
        for (JSONObject event : server.getEvents()) {
            if (kind.equals(event.getString("tt"))) {
                return event;
            }
        }
        throw new AssertionError("no " + kind);
    }

    private static int storedRows() {
        return SQLiteCacheHelper.normal().getEventsNum("debug") + SQLiteCacheHelper.atOnce().getEventsNum("debug");
    }

    private interface Check {
        boolean ok() throws Exception;
    }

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
