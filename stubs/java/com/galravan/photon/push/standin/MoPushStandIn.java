// A stand-in for the MoPush servers, which can't be had: the referee API (HTTP) and the IM access
// point (4-byte length + Envelope frames), both on 127.0.0.1 on ports the system picks. It keeps the
// signed-in clients and their aliases in memory and pushes what a test asks it to.
package com.galravan.photon.push.standin;

import com.galravan.photon.push.PacketWriter;
import com.talvetra.protocol.Envelope;
import com.talvetra.protocol.PayloadType;
import com.talvetra.protocol.Request;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MoPushStandIn {

    static final int OK = 200;
    static final int BAD_REQUEST = 400;

    private final ServerSocket referee;
    private final ServerSocket accessPoint;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /** One signed-in connection. */
    static final class Client {
        final Socket socket;
        final DataOutputStream out;
        final Set<String> aliases = new LinkedHashSet<>();
        String pkg;
        String token;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(byte[] packet) throws IOException {
            out.writeInt(packet.length);
            out.write(packet);
            out.flush();
        }
    }

    public MoPushStandIn() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        referee = new ServerSocket(0, 50, loopback);
        accessPoint = new ServerSocket(0, 50, loopback);
        daemon("standin-referee", new Runnable() {
            @Override
            public void run() {
                serveReferee();
            }
        });
        daemon("standin-ap", new Runnable() {
            @Override
            public void run() {
                serveAccessPoint();
            }
        });
    }

    /** The referee server as "host:port", the form PhotonPushManager.setRefereeServer takes. */
    public String refereeAddress() {
        return "127.0.0.1:" + referee.getLocalPort();
    }

    public synchronized Set<String> aliases() {
        Set<String> all = new LinkedHashSet<>();
        for (Client client : clients) {
            synchronized (client) {
                all.addAll(client.aliases);
            }
        }
        return all;
    }

    /**
     * Waits until alias is held (or, with held false, no longer held) by some signed-in client.
     */
    public boolean awaitAlias(String alias, boolean held, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (aliases().contains(alias) == held) {
                return true;
            }
            Thread.sleep(20);
        }
        return aliases().contains(alias) == held;
    }

    /**
     * Pushes a message to every client holding alias; returns how many got it.
     */
    public int push(String alias, int msgType, String body) {
        int sent = 0;
        for (Client client : clients) {
            boolean holds;
            synchronized (client) {
                holds = client.aliases.contains(alias);
            }
            if (!holds) {
                continue;
            }
            try {
                client.send(PacketWriter.envelope(PayloadType.NOTIFY, "message_info",
                        "sender", "standin", "receiver", client.pkg, "body", body,
                        "msg_type", msgType, "send_time", System.currentTimeMillis()));
                sent++;
            } catch (IOException e) {
                clients.remove(client);
            }
        }
        return sent;
    }

    public void close() throws IOException {
        closed = true;
        referee.close();
        accessPoint.close();
        for (Client client : clients) {
            client.socket.close();
        }
    }

    private void serveReferee() {
        while (!closed) {
            try (Socket socket = referee.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = reader.readLine();
                while (line != null && !line.isEmpty()) {
                    line = reader.readLine();
                }
                String body = "{\"version\":1,\"referee_update_interval\":86400,"
                        + "\"idc\":{\"paas-push-ap.talvetra.com\":[{\"host\":\"127.0.0.1\"}]},"
                        + "\"paas-push-ap\":{\"port\":[" + accessPoint.getLocalPort() + "]}}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    private void serveAccessPoint() {
        while (!closed) {
            final Socket socket;
            try {
                socket = accessPoint.accept();
            } catch (IOException e) {
                return;
            }
            daemon("standin-ap-client", new Runnable() {
                @Override
                public void run() {
                    serveClient(socket);
                }
            });
        }
    }

    private void serveClient(Socket socket) {
        Client client = null;
        try {
            client = new Client(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                Envelope envelope = Envelope.parseFrom(packet);
                Request request = envelope.getRequest();
                if (envelope.getCode() == PayloadType.SAUTH.getNumber()) {
                    client.pkg = request.getLabel();
                    client.token = request.getKey().isEmpty() ? UUID.randomUUID().toString() : request.getKey();
                    clients.add(client);
                    client.send(result(OK, "token", client.token));
                } else if (envelope.getCode() == PayloadType.MSG.getNumber() && clients.contains(client)) {
                    boolean known = true;
                    synchronized (client) {
                        if ("set_alias".equals(request.getName())) {
                            client.aliases.add(request.getValue());
                        } else if ("unset_alias".equals(request.getName())) {
                            client.aliases.remove(request.getValue());
                        } else {
                            known = false;
                        }
                    }
                    client.send(result(known ? OK : BAD_REQUEST, request.getName(), request.getValue()));
                } else if (envelope.getCode() == PayloadType.MSGPSH.getNumber()) {
                    client.send(PacketWriter.envelope(PayloadType.MSGPSH, "text_message", "text", envelope.getTextMessage().getText()));
                }
            }
        } catch (IOException e) {
            if (client != null) {
                clients.remove(client);
            }
        }
    }

    private static byte[] result(int code, String key, String value) {
        return PacketWriter.envelope(PayloadType.SAUTHRET, "payload_message", "code", code, "key", key, "value", value);
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
