/*
 * Runs one TCP connection to an access point that RefereeManager picks. connect opens the socket,
 * sends a sign-in packet and waits for the result under a timeout. It then starts a daemon reader
 * thread and flushes alias commands that were queued while offline. The reader parses each frame
 * as an Envelope and hands it to the receiver registered for its payload number. connect,
 * sendAlias, sendProbe and close lock the instance; the reader takes the same lock only to close
 * at the end.
 */
package com.galravan.photon.push;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.baseim.push.PacketReceiver;
import com.talvetra.protocol.Envelope;
import com.talvetra.protocol.PayloadMessage;
import com.talvetra.protocol.PayloadType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM 长连接：连到 referee 给出的接入点，鉴权后在读线程上把收到的包按 payload 交给各 PacketReceiver。
 * 每个包是 4 字节长度加 Envelope 字节。
 */
public class ImChannel {

    static final String TAG = "MoPush-IM";
    static final int CONNECT_TIMEOUT = 10000;
    static final int AUTH_OK = 200;

    /** Envelope payload field numbers the channel hands on. */
    public static final int PAYLOAD_RESULT = 4;
    public static final int PAYLOAD_NOTIFY = 11;
    public static final int PAYLOAD_SESSION = 13;
    static final int PAYLOAD_DISCONNECT = 2;

    /**
     * Concurrent because the reader thread looks up receivers while other threads may still
     * register them. There is one receiver per payload number, and a later setReceiver replaces
     * the earlier one.
     */
    private final Map<Integer, PacketReceiver> receivers = new ConcurrentHashMap<>();
    /**
     * Keyed by alias, so a later command for the same alias replaces the queued one. Entries are
     * sent in the order their aliases were first queued. Guarded by the instance lock.
     */
    private final Map<String, String> pendingAliases = new LinkedHashMap<>();
    private AuthListener authListener;

    private Socket socket;
    private DataOutputStream out;
    private ImAddress address;
    private volatile boolean authed;
    private volatile String channelToken;

    public void setReceiver(int payload, PacketReceiver receiver) {
        receivers.put(payload, receiver);
    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public boolean isAuthed() {
        return authed;
    }

    public String getChannelToken() {
        return channelToken;
    }

    /**
     * Connects and signs in; blocks until the access point answers. Returns the channel token the
     * access point gives, or null when the connection or the sign-in fails.
     */
    public synchronized String connect(String appId, String appKey, String token, String pkg) {
        // A repeat call while signed in returns the stored token without reconnecting.
        if (authed) {
            return channelToken;
        }
        RefereeManager referee = RefereeManager.getInstance();
        address = referee.getImAddress();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address.host, address.port), CONNECT_TIMEOUT);
            // The same 10000 ms timeout bounds the wait for the sign-in reply. A silent access
            // point makes read throw, and the catch reports the address as failed.
            socket.setSoTimeout(CONNECT_TIMEOUT);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            write(PacketWriter.envelope(PayloadType.SAUTH, "request",
                    "name", appId, "value", appKey, "key", token, "label", pkg));
            PayloadMessage result = Envelope.parseFrom(read(in)).getPayloadMessage();
            // The listener receives every sign-in code, refusals included, before the result is
            // acted on.
            if (authListener != null) {
                authListener.onAuthEvent(result.getCode());
            }
            if (result.getCode() != AUTH_OK) {
                MDLog.e(TAG, "auth refused: %d %s", result.getCode(), result.getValue());
                close();
                return null;
            }
            referee.onAddressSuccess(address);
            channelToken = result.getValue();
            authed = true;
            // The timeout is cleared after sign-in so the reader can block between pushes instead
            // of failing on an idle connection.
            socket.setSoTimeout(0);
            startReader(in);
            // Queued entries go out with the command as name and the alias as value, the same
            // layout sendAlias uses when online.
            for (Map.Entry<String, String> alias : pendingAliases.entrySet()) {
                write(PacketWriter.envelope(PayloadType.MSG, "request", "name", alias.getValue(), "value", alias.getKey(), "key", pkg));
            }
            pendingAliases.clear();
            MDLog.i(TAG, "channel connected to %s", address);
            return channelToken;
        } catch (IOException e) {
            MDLog.printErrStackTrace(TAG, e);
            referee.onAddressFailed(address);
            close();
            return null;
        }
    }

    /**
     * cmd is "set_alias" or "unset_alias". Before the channel is up the latest command per alias is
     * kept and sent on sign-in.
     */
    public synchronized void sendAlias(String cmd, String alias, String pkg) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!authed) {
            pendingAliases.put(alias, cmd);
            return;
        }
        try {
            write(PacketWriter.envelope(PayloadType.MSG, "request", "name", cmd, "value", alias, "key", pkg));
        } catch (IOException e) {
            // A failed write queues the command again and closes the socket, so the command is
            // retried on the next successful connect.
            MDLog.printErrStackTrace(TAG, e);
            pendingAliases.put(alias, cmd);
            close();
        }
    }

    public synchronized void sendProbe() throws IOException {
        if (authed) {
            write(PacketWriter.envelope(PayloadType.MSGPSH, "text_message", "text", "probe"));
        }
    }

    public synchronized void close() {
        authed = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void write(byte[] packet) throws IOException {
        // Each frame is a 4-byte big-endian length, as DataOutputStream writes ints, followed by
        // that many Envelope bytes.
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
    }

    private static byte[] read(DataInputStream in) throws IOException {
        int length = in.readInt();
        // A negative length cannot be allocated, so it becomes an IOException that ends the reader
        // just like a closed socket.
        if (length < 0) {
            throw new IOException("bad packet length " + length);
        }
        byte[] packet = new byte[length];
        in.readFully(packet);
        return packet;
    }

    private void startReader(final DataInputStream in) {
        // The socket is captured at start so that, when this reader ends, it closes only its own
        // connection and never a newer one opened by a later connect.
        final Socket current = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        byte[] packet = read(in);
                        Envelope envelope = Envelope.parseFrom(packet);
                        // An Envelope with no payload set maps to 0, which reaches a receiver only
                        // if one is registered for 0.
                        int payload = envelope.getPayloadCase() == null ? 0 : envelope.getPayloadCase().getNumber();
                        if (payload == PAYLOAD_DISCONNECT) {
                            MDLog.i(TAG, "disconnected by access point: %s", envelope.getDisconnect().getMessage());
                            break;
                        }
                        // Result payloads go to the auth listener and also, if one is registered,
                        // to the receiver for PAYLOAD_RESULT.
                        if (payload == PAYLOAD_RESULT && authListener != null) {
                            authListener.onAuthEvent(envelope.getPayloadMessage().getCode());
                        }
                        PacketReceiver receiver = receivers.get(payload);
                        if (receiver != null) {
                            receiver.onReceivePacket(packet);
                        }
                    }
                } catch (IOException e) {
                    MDLog.e(TAG, "channel closed: %s", e.toString());
                }
                synchronized (ImChannel.this) {
                    if (socket == current) {
                        close();
                    }
                }
            }
        }, "MoPush-IM-reader");
        reader.setDaemon(true);
        reader.start();
    }
}
