package com.weltelor.abtest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the A/B platform's group endpoint (POST {base}/abtest/abgroup?app_id=..), which
 * can't be had here. It listens on 127.0.0.1 on a free port, or serves the path on the stand-in
 * backend (attach); the client reaches it through the base URL that ABUserProfile.getBaseUrl()
 * supplies. It checks the "Sign" header against
 * md5("POST" + path + body + signKey) and answers 403 when they differ. Experiments are defined in
 * memory; each unit (the request's user_id, or device_identifier when that is empty) is put in a
 * variant by hashing unit and experiment key, and that choice is kept for later requests.
 */
public class AbGroupServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String signKey;
    private final Map<String, List<Map<String, String>>> experiments = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> assignments = new ConcurrentHashMap<>();
    private HttpServer server;

    public AbGroupServer(String signKey) {
        this.signKey = signKey;
    }

    public synchronized void defineExperiment(String key, List<Map<String, String>> variants) {
        experiments.put(key, new ArrayList<>(variants));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        attach(server);
        server.start();
    }

    /** Serves the endpoint on another server too (the one stand-in backend, whose hosts the app reaches). */
    public void attach(HttpServer other) {
        other.createContext("/abtest/abgroup", this::handle);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The variant given to a unit, or null if none was given yet. */
    public Map<String, String> assignmentOf(String unit, String experiment) {
        return assignments.get(unit + "\n" + experiment);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), UTF_8);
            String path = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
            String sign = exchange.getRequestHeaders().getFirst("Sign");
            if (sign == null || !sign.equals(md5("POST" + path + body + signKey))) {
                reply(exchange, 403, "{\"error\":\"bad sign\"}");
                return;
            }
            JSONObject request = new JSONObject(body);
            String unit = unquote(request.optJSONObject("user_id"));
            if (unit.isEmpty()) {
                unit = unquote(request.optJSONObject("device_identifier"));
            }
            if (unit.isEmpty()) {
                reply(exchange, 400, "{\"error\":\"no unit\"}");
                return;
            }
            JSONObject groups = new JSONObject();
            synchronized (this) {
                for (Map.Entry<String, List<Map<String, String>>> e : experiments.entrySet()) {
                    List<Map<String, String>> variants = e.getValue();
                    if (variants.isEmpty()) {
                        continue;
                    }
                    String id = unit + "\n" + e.getKey();
                    Map<String, String> chosen = assignments.get(id);
                    if (chosen == null) {
                        int bucket = new BigInteger(1, digest(id)).mod(BigInteger.valueOf(variants.size())).intValue();
                        chosen = variants.get(bucket);
                        assignments.put(id, chosen);
                    }
                    groups.put(e.getKey(), new JSONObject(chosen));
                }
            }
            reply(exchange, 200, groups.toString());
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static String unquote(JSONObject field) {
        if (field == null) {
            return "";
        }
        String value = field.optString("value", "");
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static byte[] digest(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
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
