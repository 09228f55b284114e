/*
 * Runs a LongLinkServer in the same process for each test and drives a LongLink client against it,
 * asserting on what the server recorded and on the connection states the client reported. connect
 * builds a session from the server's dispatcher URL and attaches the handler and state listener
 * before start. One test covers a message queued before any link, a binary send and a push
 * reaching the handler. The other covers a token the server never issued. Every wait polls through
 * await, since the client works on its own threads.
 */
package com.weltelor.longlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;
import com.weltelor.longlink.api.LongLink;
import com.weltelor.longlink.api.LongLinkClient;
import com.weltelor.longlink.api.LongLinkCore.ConnectionState;
import com.weltelor.longlink.api.handler.AbstractMessageHandler;
import com.weltelor.longlink.api.options.ConnectOptions;
import com.weltelor.longlink.api.options.SessionConfig;
import com.weltelor.longlink.api.util.CommonUtil;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import com.weltelor.longlink.core.msg.LongLinkMessage;
import com.weltelor.longlink.server.LongLinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LongLinkTest {

    private LongLinkServer server;
    private LongLinkClient client;
    /**
     * The client's threads append to this list while the test thread reads and indexes it, hence a
     * copy-on-write list.
     */
    private final List<ConnectionState> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LongLinkServer();
        server.start();
        LongLink.init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        // client stays null if a test fails before connect returns; the server stops only after
        // the client has released its link.
        if (client != null) {
            client.release();
        }
        server.stop();
    }

    @Test
    public void connectsAuthenticatesSendsAndReceives() throws Exception {
        // Issued for the same user id that connect puts in the session and that server.push later
        // targets.
        String token = server.issueToken("1001");
        // queued before any link is up, sent once one is authenticated
        LongLink.sendMessage("register", "{\"cert\":\"staging\"}");
        TextHandler handler = new TextHandler();
        client = connect(token, handler);

        await(() -> states.contains(ConnectionState.CONNECTED));
        assertEquals("device-9", server.getAuths().get(0).getDeviceId());
        await(() -> server.getTexts().size() == 1);
        assertTrue(server.getTexts().get(0).contains("\"cmd\":\"register\""));

        // The server decodes the encoded callback as a Msg carrying this request id and an Any
        // that unpacks back to "hello".
        String requestId = CommonUtil.generateRequestId();
        assertTrue(client.send(new HeartbeatCallback(requestId, StringValue.of("hello")).encode()));
        await(() -> server.getReceived().size() == 1);
        LongLinkMessage.Msg sent = server.getReceived().get(0);
        assertEquals(requestId, sent.getRequestId());
        assertEquals("hello", sent.getData().unpack(StringValue.class).getValue());

        // The test expects 1, for the one client of user "1001"; the client routes the Any to
        // TextHandler by its type URL, and the handler records "r-2 hi there".
        assertEquals(1, server.push("1001", LongLinkMessage.Msg.newBuilder()
                .setRequestId("r-2").setData(Any.pack(StringValue.of("hi there"))).build()));
        await(() -> handler.received.size() == 1);
        assertEquals("r-2 hi there", handler.received.get(0));
    }

    @Test
    public void refusedAuthStopsTheLink() throws Exception {
        server.issueToken("1001");
        client = connect("not-issued", new TextHandler());

        // Three things must hold at once: exactly one auth attempt, AUTHENTICATING seen, and
        // DISCONNECTED as the latest state.
        await(() -> server.getAuths().size() == 1 && states.contains(ConnectionState.AUTHENTICATING)
                && states.get(states.size() - 1) == ConnectionState.DISCONNECTED);
        assertFalse(states.contains(ConnectionState.CONNECTED));
        assertFalse(client.send(new HeartbeatCallback("r", StringValue.of("x")).encode()));
        // Still one auth after 1.5 seconds shows the client does not retry a refused token.
        Thread.sleep(1500);
        assertEquals(1, server.getAuths().size());
    }

    /**
     * Listeners are set before start so no early state change or message is missed.
     */
    private LongLinkClient connect(String token, TextHandler handler) {
        SessionConfig session = new SessionConfig.SessionConfigBuilder()
                .withDispatcherUrl(server.getDispatcherUrl("ttx-core"))
                .withService("ttx-core")
                .withDeviceId("device-9")
                .withUserId("1001")
                .withAuthToken(token)
                .build();
        ConnectOptions options = new ConnectOptions.ConnectOptionsBuilder()
                .withSession(session)
                .withUserAgent("appx/1.0 android")
                .withAppVersion("1.0")
                .build();
        LongLinkClient created = LongLink.createSession(options);
        created.setMessageListener(handler);
        created.setConnectionListener(states::add);
        created.start();
        return created;
    }

    private static class TextHandler extends AbstractMessageHandler<StringValue> {
        final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public Class<StringValue> getMessageType() {
            return StringValue.class;
        }

        @Override
        public String getLongLinkMessageType() {
            // Must equal the type URL that Any.pack gives StringValue, or the push in the first
            // test never reaches handle.
            return "type.googleapis.com/google.protobuf.StringValue";
        }

        @Override
        public void handle(Message message, HeartbeatCallback handler) {
            received.add(handler.getRequestId() + " " + ((StringValue) message).getValue());
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 50 ms and fails with "timed out" after 10 seconds; the check runs before the
     * deadline test, so a condition that turns true on the last poll still passes.
     */
    private static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
