/*
 * Runs the push manager against a local server object that records which aliases are held and
 * reports how many clients a push reached. The test binds the real PushService in-process and
 * inits the manager with alias u1 and a receiver that queues shown notifications. It then checks
 * delivery, a change to alias u2 and unregistering. Binding and connection callbacks run on
 * Robolectric's main looper, so awaitAlias keeps idling it between waits.
 */
package com.galravan.photon.push;

import com.garvolia.common.android.animation.BaseApplication;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galravan.photon.push.notification.MoNotify;
import com.galravan.photon.push.service.PushService;
import com.galravan.photon.push.standin.MoPushStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The library alone, without the app's start (XApp starts push with its own settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PhotonPushManagerTest {

    private MoPushStandIn server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, closed after each one so nothing carries over.
        server = new MoPushStandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Lets the main looper deliver the service connection while waiting for the access point. */
    private boolean awaitAlias(String alias, boolean held) throws InterruptedException {
        // Up to 200 rounds, each idling the main looper and then waiting briefly on the server,
        // before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.awaitAlias(alias, held, 50)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initWithAliasReceivesNotificationsAndAliasChangesReachAccessPoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // Robolectric does no real binding; this makes bindService for PushService return this
        // service's binder, so the connection stays in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(new Intent()));
        // The server's address is set before init so the manager connects to it.
        PhotonPushManager.setRefereeServer(app, server.refereeAddress());

        final BlockingQueue<MoNotify> shown = new LinkedBlockingQueue<>();
        PhotonPushManager.getInstance().init(app, "u1", new PushMessageReceiver() {
            @Override
            public boolean onNotificationShow(MoNotify notify) {
                shown.add(notify);
                return true;
            }
        });
        // With held true, this waits until the server sees u1 registered.
        assertTrue(awaitAlias("u1", true));

        // The push must reach exactly one client, the one holding u1.
        assertEquals(1, server.push("u1", PushMessageDispatcher.TYPE_NOTIFY,
                "{\"id\":\"n1\",\"title\":\"New match\",\"text\":\"Say hi\",\"type\":\"42\",\"action\":\"weltelor://message?uid=42\"}"));
        // Delivery crosses threads, so this waits up to 10 seconds instead of checking at once.
        MoNotify notify = shown.poll(10, TimeUnit.SECONDS);
        assertNotNull(notify);
        // Title, text, type and action come from the JSON fields of the same names.
        assertEquals("New match", notify.title);
        assertEquals("Say hi", notify.text);
        assertEquals("42", notify.type);
        assertEquals("weltelor://message?uid=42", notify.action);

        PhotonPushManager.getInstance().registerWithAlias("u2");
        assertTrue(awaitAlias("u2", true));
        // After unRegister the server should see u2 released, and a later push to it reaches
        // nobody.
        PhotonPushManager.getInstance().unRegister();
        assertTrue(awaitAlias("u2", false));
        assertEquals(0, server.push("u2", PushMessageDispatcher.TYPE_NOTIFY, "{\"title\":\"gone\"}"));
    }
}
