package com.garvolia.foxstatistics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A stand-in for the statistics upload endpoint, which can't be had here. It listens on 127.0.0.1
 * on a free port at POST /upload; the SDK reaches it through UploadConfig.setServerUrl. Each batch
 * must be {"versions","device","source","evs":[..]} with every event carrying its session (tss)
 * and sequence (seq); anything else gets 400. Accepted events are kept in memory, a repeat of a
 * session and sequence already taken is counted once, and the answer gives how many were new and
 * the server's clock ("ts"). failNext(n) makes the next n batches get 503.
 */
public class StatisticsUploadServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<JSONObject> batches = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> seen = new HashSet<>();
    private int failures;
    private int requests;
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        attach(server);
        server.start();
    }

    /** Serves the endpoint on another server too (the one stand-in backend, whose hosts the app reaches). */
    public void attach(HttpServer other) {
        other.createContext("/upload", this::handle);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getUploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public synchronized void failNext(int count) {
        failures = count;
    }

    /** Every POST received, refused ones included. */
    public synchronized int getRequestCount() {
        return requests;
    }

    public synchronized List<JSONObject> getBatches() {
        return new ArrayList<>(batches);
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{}");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), UTF_8);
        synchronized (this) {
            requests++;
            if (failures > 0) {
                failures--;
                reply(exchange, 503, "{\"error\":\"unavailable\"}");
                return;
            }
            try {
                JSONObject batch = new JSONObject(body);
                if (!batch.has("versions") || batch.optJSONObject("device") == null
                        || batch.optJSONObject("source") == null) {
                    reply(exchange, 400, "{\"error\":\"missing environment\"}");
                    return;
                }
                JSONArray evs = batch.getJSONArray("evs");
                List<JSONObject> fresh = new ArrayList<>();
                for (int i = 0; i < evs.length(); i++) {
                    JSONObject event = evs.getJSONObject(i);
                    if (!event.has("tss") || !event.has("seq") || !event.has("tt")) {
                        reply(exchange, 400, "{\"error\":\"event without tss, seq or tt\"}");
                        return;
                    }
                    if (seen.add(event.getString("tss") + "#" + event.getLong("seq") + "#" + event.getString("tt"))) {
                        fresh.add(event);
                    }
                }
                batches.add(batch);
                events.addAll(fresh);
                JSONObject answer = new JSONObject();
                answer.put("ec", 0);
                answer.put("accepted", fresh.size());
                answer.put("ts", System.currentTimeMillis());
                reply(exchange, 200, answer.toString());
            } catch (Exception e) {
                reply(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
