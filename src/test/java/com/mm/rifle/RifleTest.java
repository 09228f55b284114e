/*
 * Checks that Rifle.reportException writes a record directory holding info.json and stack.txt, and
 * hands that directory to the configured CrashCallback. The record must also carry the app id, the
 * version name, the user id and the user key-value pair set before the report. The writing happens
 * on ThreadUtils' executor, so the test queues a latch task behind the report and waits on it
 * before listing records.
 */
package com.mm.rifle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone: XApp starts Rifle with the app's own strategy
public class RifleTest {

    @Test
    public void reportedExceptionIsRecordedWithSessionInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous callback can hand the record directory back to the
        // test.
        final File[] recorded = new File[1];
        // Besides the version name, the strategy registers a callback that stores the record
        // directory it receives.
        UserStrategy strategy = new UserStrategy.Builder()
                .enableJavaCollector(false)
                .versionName("1.2.3")
                .crashCallback(new CrashCallback() {
                    @Override
                    public void onCrash(int type, File record) {
                        recorded[0] = record;
                    }
                })
                .build();
        Rifle.init(app, "app-1", false, strategy);
        // The user id and key-value pair set after init both appear in info.json of the next
        // record.
        Rifle.setUserId("u42");
        Rifle.putUserKeyValue("screen", "chat");

        Rifle.reportException(new IllegalStateException("boom"));
        final CountDownLatch done = new CountDownLatch(1);
        // The test relies on ThreadUtils running tasks in the order they were queued: once this
        // no-op counts down, the report queued before it has been written.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Exactly one record directory, the same one the callback received.
        File[] records = CrashHandlerManager.getInstance().listRecords();
        assertEquals(1, records.length);
        assertEquals(records[0], recorded[0]);
        // info.json sits inside the record directory and is read as UTF-8 JSON.
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(records[0], "info.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, info.getInt("type"));
        assertEquals("app-1", info.getString("appId"));
        assertEquals("1.2.3", info.getString("versionName"));
        assertEquals("u42", info.getString("userId"));
        assertEquals("chat", info.getJSONObject("userValues").getString("screen"));
        // The throwable field holds only the class name, while the stack text includes the
        // message.
        assertEquals("java.lang.IllegalStateException", info.getString("throwable"));
        assertTrue(info.getString("stack").contains("boom"));
        // The stack is also written to its own stack.txt file.
        assertTrue(new File(records[0], "stack.txt").isFile());
    }
}
