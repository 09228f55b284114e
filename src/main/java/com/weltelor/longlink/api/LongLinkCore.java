/*
 * Keeps one authenticated WebSocket session alive for as long as start() is in effect. start() and
 * every reconnect run connect(), which bumps the generation and hands openSocket to the shared
 * scheduler thread; openSocket fetches the connector config over HTTP and opens the socket, and
 * each socket's CoreListener reports back tagged with its generation. onOpened sends Auth, the
 * registered AuthAckHandler then calls onAuthenticated (heartbeats start, state CONNECTED) or
 * onAuthRefused (stop), and later frames are routed by dispatch. Any close or failure of the
 * current socket goes through onLinkLost, which waits for the network or schedules a backoff
 * retry.
 */
package com.weltelor.longlink.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.weltelor.longlink.api.handler.AuthAckHandler;
import com.weltelor.longlink.api.handler.MessageHandler;
import com.weltelor.longlink.api.model.ConnectorConfig;
import com.weltelor.longlink.api.model.KeepAliveConfig;
import com.weltelor.longlink.api.options.ConnectOptions;
import com.weltelor.longlink.api.options.SessionConfig;
import com.weltelor.longlink.api.util.AuthAckConstants;
import com.weltelor.longlink.api.util.CommonUtil;
import com.weltelor.longlink.api.util.Logger2;
import com.weltelor.longlink.api.util.NetworkMonitor;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import com.weltelor.longlink.core.listener.LongLinkConnection;
import com.weltelor.longlink.core.listener.LongLinkListener;
import com.weltelor.longlink.core.listener.LongLinkProtocol;
import com.weltelor.longlink.core.listener.MessageChannel;
import com.weltelor.longlink.core.msg.LongLinkMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import func.callback.ResultCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import protocol.Packet;

/**
 * One long-link session. start() asks the dispatcher for the connector addresses, opens a
 * WebSocket to the first one and sends Auth; the AuthAck (through AuthAckHandler) makes it
 * CONNECTED. Binary frames are LongLinkMessage.Msg: each goes to the MessageHandler registered for
 * its type URL, or else to the push listener. While started, a dropped link reconnects with a
 * backoff between the connector's reconnect_backoff_min and _max seconds, or when the network
 * comes back; a refused AuthAck stops it.
 *
 * SessionConfig and ConnectOptions carry what LongLinkHelper puts in them; the OS version is the
 * API level.
 */
public class LongLinkCore {

    /**
     * States move CONNECTING, then AUTHENTICATING once the socket opens, then CONNECTED after the
     * AuthAck; DISCONNECTED follows a lost link or stop().
     */
    public enum ConnectionState {
        CONNECTING,
        AUTHENTICATING,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Reconnect backoff bounds in seconds, used when the connector config gives none or an invalid
     * pair.
     */
    private static final int DEFAULT_BACKOFF_MIN = 1;
    private static final int DEFAULT_BACKOFF_MAX = 30;
    /**
     * The WebSocket normal-closure status code, sent on stop() and when closing a stale socket.
     */
    private static final int CLOSE_NORMAL = 1000;

    /**
     * Every started core, so that onNetworkChanged can reach all of them; a core enters in start()
     * and leaves in stop().
     */
    private static final Set<LongLinkCore> liveCores = new CopyOnWriteArraySet<>();
    /**
     * One daemon thread shared by every core. Socket opening, including the blocking dispatcher
     * request, heartbeat sends and reconnect timers all run on it one after another, so a slow
     * dispatcher delays the others, and the thread does not keep the process alive.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LongLinkCore");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private static volatile Context appContext;

    private volatile ConnectOptions options;
    private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Heartbeat frames and their periods in ms, kept across reconnects so that each authentication
     * restarts them; only release() clears them.
     */
    private final Map<HeartbeatCallback, Long> heartbeats = new ConcurrentHashMap<>();
    /**
     * The running timer for each heartbeat; emptied on every lost link and on stop, while the
     * heartbeats map itself is kept.
     */
    private final Map<HeartbeatCallback, ScheduledFuture<?>> heartbeatTasks = new ConcurrentHashMap<>();
    private volatile Packet pushListener;
    private volatile StateListener stateListener;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private volatile boolean started;
    private volatile LongLinkConnection connection;
    private volatile KeepAliveConfig keepAlive;
    /** Bumped by every connect and stop; callbacks of an older socket are ignored. */
    private int generation;
    /**
     * Reconnects since the last start or successful authentication; it sets the exponent of the
     * backoff.
     */
    private int attempt;

    /**
     * The AuthAckHandler's first callback reports an accepted Auth and the second a refused one.
     * It is stored under its own type URL, so a handler later given to setMessageListener with
     * that same type would take its place.
     */
    public LongLinkCore(ConnectOptions options) {
        this.options = options;
        AuthAckHandler authAckHandler = new AuthAckHandler(
                new ResultCallback<HeartbeatCallback>() {
                    @Override
                    public void call(HeartbeatCallback result) {
                        onAuthenticated();
                    }
                },
                new ResultCallback<HeartbeatCallback>() {
                    @Override
                    public void call(HeartbeatCallback result) {
                        onAuthRefused(result);
                    }
                });
        handlers.put(authAckHandler.getLongLinkMessageType(), authAckHandler);
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Losing the network needs no action here, because the socket's own failure already goes
     * through onLinkLost; regaining it retries each started core at once, and reconnectNow ignores
     * cores that are not DISCONNECTED.
     */
    public static void onNetworkChanged(boolean connected) {
        if (!connected) {
            return;
        }
        for (LongLinkCore core : liveCores) {
            core.reconnectNow();
        }
    }

    /**
     * A second start() while started does nothing; after stop() it starts a new session with the
     * backoff reset.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        attempt = 0;
        liveCores.add(this);
        connect();
    }

    /**
     * Raising the generation makes the callbacks of every socket opened so far, and any openSocket
     * still running, count as stale. The connection is detached from MessageChannel before it is
     * closed. Message handlers and listeners are kept, so start() can follow.
     */
    public synchronized void stop() {
        started = false;
        generation++;
        liveCores.remove(this);
        cancelHeartbeats();
        LongLinkConnection old = connection;
        connection = null;
        if (old != null) {
            MessageChannel.detach(old);
            old.close(CLOSE_NORMAL, "stop");
        }
        setState(ConnectionState.DISCONNECTED);
    }

    /**
     * Beyond stop(), this also forgets heartbeats and both listeners; handlers stay registered.
     */
    public void release() {
        stop();
        heartbeats.clear();
        stateListener = null;
        pushListener = null;
    }

    public void setPushListener(Packet pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Adds a handler for the messages of its type URL; a later handler for the same type replaces
     * the earlier one.
     */
    public void setMessageListener(MessageHandler msgHandler) {
        if (msgHandler != null) {
            handlers.put(msgHandler.getLongLinkMessageType(), msgHandler);
        }
    }

    public void setConnectionListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Used from the next connect on.
     */
    public void setOptions(ConnectOptions options) {
        this.options = options;
    }

    /**
     * Sends cb's frame every duration ms while the link is connected.
     */
    public synchronized void schedule(long duration, HeartbeatCallback cb) {
        if (cb == null || duration <= 0) {
            return;
        }
        heartbeats.put(cb, duration);
        if (state == ConnectionState.CONNECTED) {
            startHeartbeat(cb, duration);
        }
    }

    /**
     * Sends one binary frame; false (nothing sent) unless the link is connected.
     */
    public boolean send(byte[] frame) {
        LongLinkConnection current = connection;
        // connection is read once into a local, so a concurrent stop() nulling the field cannot
        // break the send; frames are dropped rather than queued while not connected.
        if (frame == null || current == null || state != ConnectionState.CONNECTED) {
            return false;
        }
        return current.send(frame);
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Runs under the lock so that the generation and the state change together. The socket work
     * goes to the scheduler so that callers, including the network callback, never block on HTTP.
     */
    private synchronized void connect() {
        if (!started) {
            return;
        }
        final int myGeneration = ++generation;
        setState(ConnectionState.CONNECTING);
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                openSocket(myGeneration);
            }
        });
    }

    /**
     * Both the network callback and the backoff timer land here; whichever comes second finds the
     * state no longer DISCONNECTED and does nothing, so at most one connect follows a loss.
     */
    private synchronized void reconnectNow() {
        if (started && state == ConnectionState.DISCONNECTED) {
            connect();
        }
    }

    /**
     * Any failure to resolve the address, such as a missing dispatcher URL, a non-2xx answer or an
     * empty address list, is handled like a lost link, so it is retried with backoff.
     */
    private void openSocket(final int myGeneration) {
        final String url;
        final Request.Builder request;
        try {
            url = resolveAddress();
            request = new Request.Builder().url(url);
        } catch (Exception e) {
            Logger2.error("[connect] no connector address: %s", e);
            onLinkLost(myGeneration);
            return;
        }
        // Read after resolveAddress has run, so keepAlive here is the config just fetched for this
        // attempt, and a nonzero keepaliveInterval turns on OkHttp pings at that many seconds.
        String userAgent = options.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            request.header("User-Agent", userAgent);
        }
        OkHttpClient.Builder builder = client().newBuilder();
        KeepAliveConfig config = keepAlive;
        if (config != null && config.keepaliveInterval > 0) {
            builder.pingInterval(config.keepaliveInterval, TimeUnit.SECONDS);
        }
        final CoreListener listener = new CoreListener(myGeneration);
        builder.build().newWebSocket(request.build(), new WebSocketListener() {
            // Still null when the socket fails before opening; the CoreListener callbacks reached
            // then use only their generation.
            private LongLinkConnection linkConnection;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                linkConnection = new LongLinkConnection(webSocket, url);
                listener.onOpen(linkConnection, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // A frame that does not decode is logged and dropped, and the link stays up.
                try {
                    listener.onPacketReceived(linkConnection, LongLinkProtocol.Packet.decode(bytes.toByteArray()));
                } catch (Exception e) {
                    Logger2.error("[receive] bad frame: %s", e);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onMessage(linkConnection, text);
            }

            // Answers the server's close with the same code, so that the close completes and
            // onClosed, and with it onLinkLost, follows.
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                listener.onClosing(linkConnection, code, reason);
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                listener.onClosed(linkConnection, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                listener.onFailure(linkConnection, t, response);
            }
        });
    }

    /**
     * Asks the session's dispatcherUrl for the connector config and picks its first
     * wss address, else its first plain one.
     */
    private String resolveAddress() throws Exception {
        SessionConfig session = options.getSession();
        String dispatcherUrl = session == null ? null : session.getDispatcherUrl();
        if (TextUtils.isEmpty(dispatcherUrl)) {
            throw new IllegalStateException("no dispatcher url");
        }
        Request.Builder request = new Request.Builder().url(dispatcherUrl);
        if (!TextUtils.isEmpty(options.getUserAgent())) {
            request.header("User-Agent", options.getUserAgent());
        }
        Response response = client().newCall(request.build()).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("dispatcher answered " + response.code());
            }
            ConnectorConfig config = CommonUtil.parseConnectorConfig(body.string());
            if (config == null) {
                throw new IllegalStateException("no connector in dispatcher answer");
            }
            config.applyDefaults();
            // Stored before the address check, so even an answer without a usable address updates
            // the backoff bounds onLinkLost will use.
            keepAlive = config.config;
            String address = !config.wssAddresses.isEmpty() ? config.wssAddresses.get(0)
                    : !config.addresses.isEmpty() ? config.addresses.get(0) : null;
            if (TextUtils.isEmpty(address)) {
                throw new IllegalStateException("connector lists no address");
            }
            return address.contains("://") ? address
                    : (!config.wssAddresses.isEmpty() ? "wss://" : "ws://") + address;
        } finally {
            response.close();
        }
    }

    /**
     * Uses LongLink.client when set; otherwise each call builds a new default client.
     */
    private static OkHttpClient client() {
        OkHttpClient client = LongLink.client;
        return client != null ? client : new OkHttpClient();
    }

    /**
     * Reads options once, so a setOptions in between cannot mix two configs in one Auth. Nulls
     * become empty strings because protobuf setters reject null.
     */
    private LongLinkMessage.Auth buildAuth() {
        ConnectOptions current = options;
        SessionConfig session = current.getSession();
        LongLinkMessage.Auth.Builder auth = LongLinkMessage.Auth.newBuilder()
                .setUserAgent(nonNull(current.getUserAgent()))
                .setAppVersion(nonNull(current.getAppVersion()))
                .setOsVersion(nonNull(current.getOsVersion()))
                .setBrand(nonNull(current.getBrand()))
                .setModel(nonNull(current.getModel()))
                .setLocale(CommonUtil.getServerLocale());
        if (session != null) {
            auth.setService(nonNull(session.getService()))
                    .setDeviceId(nonNull(session.getDeviceId()))
                    .setUserId(nonNull(session.getUserId()))
                    .setToken(nonNull(session.getAuthToken()));
        }
        return auth.build();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * A callback counts only while started and while its generation is still the latest from
     * connect() or stop().
     */
    private synchronized boolean isCurrent(int myGeneration) {
        return started && myGeneration == generation;
    }

    /**
     * A socket that opens after stop() or after a newer connect is closed at once, so it never
     * becomes the connection. The Auth frame goes out directly on the socket, because send()
     * refuses anything until CONNECTED.
     */
    private synchronized void onOpened(int myGeneration, LongLinkConnection opened) {
        if (!isCurrent(myGeneration)) {
            opened.close(CLOSE_NORMAL, "stale");
            return;
        }
        connection = opened;
        setState(ConnectionState.AUTHENTICATING);
        opened.send(new HeartbeatCallback(CommonUtil.generateRequestId(), buildAuth()).encode());
    }

    /**
     * Clearing attempt here makes the next loss start over at the minimum delay. Every remembered
     * heartbeat starts, and MessageChannel receives the connection along with a runnable that
     * stops this core.
     */
    private synchronized void onAuthenticated() {
        final LongLinkConnection current = connection;
        if (!started || current == null) {
            return;
        }
        attempt = 0;
        setState(ConnectionState.CONNECTED);
        for (Map.Entry<HeartbeatCallback, Long> entry : heartbeats.entrySet()) {
            startHeartbeat(entry.getKey(), entry.getValue());
        }
        MessageChannel.attach(current, new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /**
     * stop() clears started, so a refused Auth does not reconnect until start() is called again.
     */
    private void onAuthRefused(HeartbeatCallback ack) {
        Logger2.warn("[auth] refused: %s", ack == null ? "" : ack.getMessage());
        stop();
    }

    /**
     * Only the current socket may tear down the link, so the close of a socket already replaced
     * cannot disconnect its successor.
     */
    private synchronized void onLinkLost(int myGeneration) {
        if (!isCurrent(myGeneration)) {
            return;
        }
        cancelHeartbeats();
        LongLinkConnection old = connection;
        connection = null;
        if (old != null) {
            MessageChannel.detach(old);
        }
        setState(ConnectionState.DISCONNECTED);
        Context context = appContext;
        if (context != null && !NetworkMonitor.isConnected(context)) {
            // CoreInitializer's network listener reconnects when the network is back
            return;
        }
        // The delay doubles per attempt and is capped at max. With min 1 and max 30 the waits are
        // 1, 2, 4, 8, 16, 30, 30 seconds. The shift is limited to 16 so the long cannot overflow
        // however many attempts fail; a max below min falls back to at least min.
        KeepAliveConfig config = keepAlive;
        int min = config != null && config.reconnectBackoffMin > 0 ? config.reconnectBackoffMin : DEFAULT_BACKOFF_MIN;
        int max = config != null && config.reconnectBackoffMax >= min ? config.reconnectBackoffMax : Math.max(min, DEFAULT_BACKOFF_MAX);
        long delay = Math.min((long) max, (long) min << Math.min(attempt, 16));
        attempt++;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                reconnectNow();
            }
        }, delay, TimeUnit.SECONDS);
    }

    /**
     * Types with no registered handler go raw to the push listener, or are dropped if none is set.
     * Unpacking or handler exceptions are logged, so one bad message does not reach the socket
     * callbacks.
     */
    private void dispatch(LongLinkProtocol.Packet packet) {
        MessageHandler handler = handlers.get(packet.getTypeUrl());
        if (handler == null) {
            Packet listener = pushListener;
            if (listener != null) {
                listener.onPacket(packet.getRequestId(), packet.getData());
            }
            return;
        }
        try {
            Message message = handler.unpack(packet.getMsg());
            handler.handle(message, new HeartbeatCallback(packet.getRequestId(), message));
        } catch (Exception e) {
            Logger2.error("[dispatch] %s: %s", packet.getTypeUrl(), e);
        }
    }

    /**
     * Registering the same callback again swaps its timer: the new one starts first, and the old
     * one is cancelled without interrupting a send in progress. A tick while not CONNECTED sends
     * nothing.
     */
    private void startHeartbeat(final HeartbeatCallback cb, long duration) {
        ScheduledFuture<?> old = heartbeatTasks.put(cb, scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                send(cb.encode());
            }
        }, duration, duration, TimeUnit.MILLISECONDS));
        if (old != null) {
            old.cancel(false);
        }
    }

    private void cancelHeartbeats() {
        for (ScheduledFuture<?> task : heartbeatTasks.values()) {
            task.cancel(false);
        }
        heartbeatTasks.clear();
    }

    /**
     * Setting the current state again is ignored and fires no event. The listener runs outside the
     * lock, so it is called without the core held.
     */
    private void setState(ConnectionState newState) {
        StateListener listener;
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
            listener = stateListener;
        }
        if (listener != null) {
            listener.onStateChange(newState);
        }
    }

    /**
     * The socket events of one connect attempt.
     */
    private class CoreListener extends LongLinkListener {
        /**
         * The generation of the connect attempt that made this listener; every event is checked
         * against it.
         */
        private final int myGeneration;

        CoreListener(int myGeneration) {
            this.myGeneration = myGeneration;
        }

        @Override
        public void onOpen(LongLinkConnection connection, Response response) {
            onOpened(myGeneration, connection);
        }

        @Override
        public void onPacketReceived(LongLinkConnection connection, LongLinkProtocol.Packet packet) {
            // Packets from a stale socket are dropped before dispatch.
            if (isCurrent(myGeneration)) {
                dispatch(packet);
            }
        }

        @Override
        public void onMessage(LongLinkConnection connection, String text) {
            Logger2.debug("[text] %s", text);
        }

        @Override
        public void onClosed(LongLinkConnection connection, int code, String reason) {
            onLinkLost(myGeneration);
        }

        @Override
        public void onFailure(LongLinkConnection connection, Throwable t, Response response) {
            Logger2.warn("[failure] %s", t);
            onLinkLost(myGeneration);
        }
    }
}
