/*
 * Checks that a token carried by an HMS token broadcast reaches the app's push receiver and is
 * then held by the bridge. The test registers the engine and confirms that no token is stored yet.
 * It then passes a hand-built broadcast straight to HuaweiPushReceiver.onReceive. Finally it
 * compares the recorded callback arguments and the bridge's stored token.
 */
package com.galravan.photon.push.thirdparty.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.galravan.photon.push.PushBridge;
import com.galravan.photon.push.PushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWPushEngineTest {

    @Test
    public void tokenFromHmsReachesPushBridge() {
        Application app = RuntimeEnvironment.getApplication();
        // Collects the three onToken arguments in call order, so one equality check covers stat,
        // old token and new token, and a second call would show up as extra elements.
        final List<Object> tokens = new ArrayList<>();
        PushBridge bridge = new PushBridge(app, new PushMessageReceiver() {
            @Override
            public void onToken(int stat, String oldToken, String token) {
                tokens.addAll(Arrays.<Object>asList(stat, oldToken, token));
            }
        });
        new HWPushEngine(bridge).register();
        assertNull(bridge.getRegisteredToken());

        // The token is sent as UTF-8 bytes under device_token, not as a string, so the receiver
        // has to turn it back into "hw-token-1".
        Intent broadcast = new Intent(PushReceiver.ACTION_TOKEN)
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8))
                .putExtra("belongId", "1");
        new HuaweiPushReceiver().onReceive(app, broadcast);

        // The old token is null because none was registered before the broadcast arrived.
        assertEquals(Arrays.<Object>asList(1001, null, "hw-token-1"), tokens);
        assertEquals("hw-token-1", bridge.getRegisteredToken());
    }
}
