package com.weltelor.longlink.server;

import com.google.protobuf.Any;
import com.weltelor.longlink.core.msg.LongLinkMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the long-link dispatcher and connector, which can't be had here. One loopback
 * port (127.0.0.1, picked free) serves both: GET /v2/metadata/{service} answers the connector
 * config that lists this server's ws://127.0.0.1:{port}/connect, and /connect is a plain RFC 6455
 * WebSocket. The client reaches it through the dispatcher URL in its SessionConfig.
 *
 * Every binary frame is a LongLinkMessage.Msg. The first one must carry Auth with a token that
 * issueToken handed out for that user id; the answer is AuthAck AUTH_SUCC, or AUTH_TOKEN_INVALID
 * and the socket is closed. After that each Msg is recorded and relayed to every other
 * authenticated session, text frames are recorded, and push() sends a Msg to one user's sessions.
 */
public class LongLinkServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Map<String, String> tokens = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<LongLinkMessage.Msg> received = new CopyOnWriteArrayList<>();
    private final List<String> texts = new CopyOnWriteArrayList<>();
    private final List<LongLinkMessage.Auth> auths = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket serverSocket;
    private volatile boolean running;

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LongLinkServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session session : sessions) {
            session.closeQuietly();
        }
    }

    public String getDispatcherUrl(String service) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/v2/metadata/" + service;
    }

    public synchronized String issueToken(String userId) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(userId, token);
        return token;
    }

    /** Sends msg to every authenticated session of userId; returns how many got it. */
    public int push(String userId, LongLinkMessage.Msg msg) {
        int count = 0;
        for (Session session : sessions) {
            if (userId.equals(session.userId) && session.sendBinary(msg.toByteArray())) {
                count++;
            }
        }
        return count;
    }

    /** A service behind the connector that sees each message an authenticated user sends. */
    public interface Handler {
        void onMessage(String userId, LongLinkMessage.Msg msg);
    }

    private volatile Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public List<LongLinkMessage.Msg> getReceived() {
        return new ArrayList<>(received);
    }

    public List<String> getTexts() {
        return new ArrayList<>(texts);
    }

    public List<LongLinkMessage.Auth> getAuths() {
        return new ArrayList<>(auths);
    }

    private synchronized boolean checkToken(String userId, String token) {
        return token != null && !token.isEmpty() && token.equals(tokens.get(userId));
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "LongLinkServer-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                writeHttp(out, 405, "{}");
                socket.close();
                return;
            }
            String path = parts[1];
            if (path.startsWith("/v2/metadata/")) {
                writeHttp(out, 200, connectorConfig());
                socket.close();
            } else if (path.startsWith("/connect") && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String key = headers.get("sec-websocket-key");
                String accept = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(UTF_8));
                out.flush();
                Session session = new Session(socket, out);
                sessions.add(session);
                try {
                    session.readLoop(new DataInputStream(in));
                } finally {
                    sessions.remove(session);
                    session.closeQuietly();
                }
            } else {
                writeHttp(out, 404, "{}");
                socket.close();
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public String connectorConfig() {
        return "{\"data\":{\"connector\":{\"addr_list\":[],\"wss_addr_list\":[\"ws://127.0.0.1:"
                + serverSocket.getLocalPort() + "/connect\"],\"config\":{\"keepalive_interval\":30,"
                + "\"keepalive_timeout\":10,\"keepalive_tries\":3,\"reconnect_backoff_min\":1,"
                + "\"reconnect_backoff_max\":8}}}}";
    }

    private static void writeHttp(OutputStream out, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        out.write(("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), UTF_8);
    }

    private class Session {
        private final Socket socket;
        private final OutputStream out;
        volatile String userId;

        Session(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void readLoop(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOpcode = 0;
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                boolean fin = (b0 & 0x80) != 0;
                int opcode = b0 & 0x0f;
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    writeFrame(8, payload);
                    return;
                } else if (opcode == 9) {
                    writeFrame(10, payload);
                    continue;
                } else if (opcode == 10) {
                    continue;
                }
                if (opcode != 0) {
                    messageOpcode = opcode;
                    message.reset();
                }
                message.write(payload);
                if (fin) {
                    onMessage(messageOpcode, message.toByteArray());
                }
            }
        }

        private void onMessage(int opcode, byte[] data) throws IOException {
            if (opcode == 1) {
                texts.add(new String(data, UTF_8));
                return;
            }
            LongLinkMessage.Msg msg = LongLinkMessage.Msg.parseFrom(data);
            if (userId == null) {
                authenticate(msg);
                return;
            }
            received.add(msg);
            Handler h = handler;
            if (h != null) {
                h.onMessage(userId, msg);
            }
            for (Session other : sessions) {
                if (other != this && other.userId != null) {
                    other.sendBinary(data);
                }
            }
        }

        private void authenticate(LongLinkMessage.Msg msg) throws IOException {
            LongLinkMessage.AuthAck.Builder ack = LongLinkMessage.AuthAck.newBuilder();
            boolean ok = false;
            if (msg.getData().is(LongLinkMessage.Auth.class)) {
                LongLinkMessage.Auth auth = msg.getData().unpack(LongLinkMessage.Auth.class);
                auths.add(auth);
                ok = checkToken(auth.getUserId(), auth.getToken());
                if (ok) {
                    userId = auth.getUserId();
                }
            }
            ack.setCode(ok ? LongLinkMessage.AuthResCode.AUTH_SUCC : LongLinkMessage.AuthResCode.AUTH_TOKEN_INVALID)
                    .setMessage(ok ? "welcome " + userId : "token not issued for this user");
            sendBinary(LongLinkMessage.Msg.newBuilder()
                    .setRequestId(msg.getRequestId())
                    .setData(Any.pack(ack.build()))
                    .build().toByteArray());
            if (!ok) {
                writeFrame(8, new byte[]{0x03, (byte) 0xe8});
                closeQuietly();
            }
        }

        boolean sendBinary(byte[] data) {
            try {
                writeFrame(2, data);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }

        void closeQuietly() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
