package com.garvolia.common.android.util2;

import android.util.Log;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import d.c_2;
import d.l;
import okhttp3.ab;
import okhttp3.ad;
import okhttp3.af;
import okhttp3.ag;
import okhttp3.ah;
import okhttp3.ai;
import okhttp3.j;
import okhttp3.u;
import okhttp3.w;
import okhttp3.z;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OkHttp interceptor which logs request and response information.
 */
public final class HttpLoggingInterceptor implements w {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpLogger logger;

    /**
     * Volatile so that a setLevel from another thread is seen by the next intercept call.
     */
    private volatile HttpLogLevel level = HttpLogLevel.NONE;

    /**
     * Creates a new instance with {@linkplain HttpLogger#DEFAULT default logger}.
     */
    public HttpLoggingInterceptor() {
        this(HttpLogger.DEFAULT);
    }

    /**
     * Creates a new instance with the specified {@code logger}.
     */
    public HttpLoggingInterceptor(HttpLogger logger) {
        this.logger = logger;
    }

    /**
     * Change the level at which this interceptor logs.
     */
    public HttpLoggingInterceptor setLevel(HttpLogLevel level) {
        // Null is rejected; NONE is the way to turn logging off.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public HttpLogLevel getLevel() {
        return level;
    }

    @Override
    public ah intercept(w.a_2 chain) throws IOException {
        // Read once so that a single call logs at one level even if setLevel runs in the meantime.
        HttpLogLevel level = this.level;

        af request = chain.a();
        if (level == HttpLogLevel.NONE) {
            // At NONE, nothing is logged and no body is read.
            return chain.a(request);
        }

        boolean logBody = level == HttpLogLevel.BODY;
        // BODY implies HEADERS. BASIC logs only the start and status lines.
        boolean logHeaders = logBody || level == HttpLogLevel.HEADERS;

        ag requestBody = request.d();
        boolean hasRequestBody = requestBody != null;

        j connection = chain.b();
        ad protocol = connection != null ? connection.d() : ad.HTTP_1_1;
        String requestStartMessage =
                "--> " + request.b() + ' ' + request.a() + ' ' + protocolName(protocol);
        // The size goes on the start line only when headers are not logged.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.b() + "-byte body)";
        }

        // Locking the logger keeps one exchange's lines together when concurrent calls share a
        // logger such as DEFAULT.
        synchronized (logger) {
            logger.log(requestStartMessage);

            if (logHeaders) {
                if (hasRequestBody) {
                    // Force the request body headers to be included (when available) so their values are known.
                    if (requestBody.a() != null) {
                        logger.log("--> Content-Type: " + requestBody.a());
                    }
                    if (requestBody.b() != -1) {
                        logger.log("--> Content-Length: " + requestBody.b());
                    }
                }

                u headers = request.c();
                for (int i = 0, count = headers.a(); i < count; i++) {
                    String name = headers.a(i);
                    // Skip headers from the request body as they are explicitly logged above.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        logger.log("--> " + name + ": " + headers.b(i));
                    }
                }

                // Request bodies are printed only for text or application/json types; anything
                // else just gets an END line.
                if (!logBody || !hasRequestBody) {
                    logger.log("--> END " + request.b());
                } else if (!isPrintableBody(requestBody)) {
                    logger.log("--> END " + request.b() + " (unprintable body omitted)");
                } else {
                    c_2 buffer = new c_2();
                    requestBody.a(buffer);

                    // A gzip-encoded request body is inflated before it is printed.
                    if ("gzip".equals(request.a("Content-Encoding"))) {
                        final c_2 unzipBuffer = new c_2();
                        unzipBuffer.a(new l(buffer));
                        buffer = unzipBuffer;
                    }

                    Charset charset = UTF8;
                    z contentType = requestBody.a();
                    if (contentType != null) {
                        charset = contentType.a(UTF8);
                    }

                    logger.log("");
                    logger.log(HttpLogger.LEVEL_JSON, buffer.a(charset));
                    logger.log("--> END " + request.b()
                            + " (" + requestBody.b() + "-byte body)");
                }
            }
        }

        long startNs = System.nanoTime();
        ah response = chain.a(request);
        // The timing covers only the downstream call, not the request logging before it.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ai responseBody = response.h();

        synchronized (logger) {
            logger.log("<-- "
                    + request.b() + ' ' + request.a() + ' ' + protocolName(protocol));
            logger.log("<-- " + protocolName(response.b()) + ' ' + response.c() + ' '
                    + response.e() + " (" + tookMs + "ms"
                    + (!logHeaders ? ", " + responseBody.b() + "-byte body" : "") + ')');

            if (logHeaders) {
                u headers = response.g();
                for (int i = 0, count = headers.a(); i < count; i++) {
                    logger.log("<-- " + headers.a(i) + ": " + headers.b(i));
                }

                if (!logBody || !okhttp3.internal.e.e_2.d(response)) {
                    logger.log("<-- END HTTP");
                } else if (!isTextContentType(response.g())) {
                    logger.log("--> END HTTP (unprintable body omitted)");
                } else {
                    d.e_2 source = responseBody.c();
                    source.b(Long.MAX_VALUE); // Buffer the entire body.
                    c_2 buffer = source.c().E();

                    // From here on, the inflated copy is what gets printed and counted.
                    if ("gzip".equals(response.b("Content-Encoding"))) {
                        final c_2 unzipBuffer = new c_2();
                        unzipBuffer.a(new l(buffer));
                        buffer = unzipBuffer;
                    }

                    Charset charset = UTF8;
                    z contentType = responseBody.a();
                    if (contentType != null) {
                        charset = contentType.a(UTF8);
                    }

                    // Taken after inflation, so for gzip responses this is the decoded byte count.
                    long contentLength = buffer.b();

                    if (responseBody.b() != 0) {
                        logger.log("");
                        logger.log(HttpLogger.LEVEL_JSON, buffer.a(charset));
                    }

                    logger.log("<-- END HTTP (" + contentLength + "-byte body)");
                }
            }

            return response;
        }
    }

    private boolean isPrintableBody(ag requestBody) {
        z contentType = requestBody.a();
        if (contentType == null) {
            return false;
        }

        // Any text type counts, but of application types only json exactly, so
        // application/problem+json is not printed.
        if ("text".equals(contentType.a())) {
            return true;
        }

        if ("application".equals(contentType.a()) && "json".equals(contentType.b())) {
            return true;
        }

        return false;
    }

    private boolean isTextContentType(u headers) {
        String contentType = headers.a("Content-Type");
        if (contentType == null) {
            return false;
        }

        // This is a prefix match on the raw header, so parameters such as "; charset=utf-8" still
        // pass.
        return contentType.startsWith("text") || contentType.startsWith("application/json");
    }

    /**
     * Logs requests and responses to the HTTP client.
     */
    public interface HttpLogger {
        /**
         * LEVEL_JSON asks the logger to pretty-print; all other lines use LEVEL_PLAIN.
         */
        int LEVEL_PLAIN = 0;
        int LEVEL_JSON = 1;

        /**
         * The default {@link HttpLogger}; pretty-prints JSON bodies through {@link LogUtils}.
         */
        HttpLogger DEFAULT = new HttpLogger() {
            @Override
            public synchronized void log(int level, String message) {
                // Only messages whose first character opens a JSON object or array are re-indented
                // by two spaces. A JSONException is reported and the message falls through to the
                // plain path.
                if (level == LEVEL_JSON && (message.charAt(0) == '{' || message.charAt(0) == '[')) {
                    try {
                        if (message.charAt(0) == '{') {
                            message = new JSONObject(message).toString(2);
                        } else {
                            message = new JSONArray(message).toString(2);
                        }
                        // Every LogUtils method is empty, so none of these lines reach the system
                        // log.
                        LogUtils.debug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        String[] parts = message.split("\n");
                        for (String part : parts) {
                            LogUtils.debug(TAG, part);
                        }
                        LogUtils.debug(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        return;
                    } catch (JSONException error) {
                        BaseApplication.instance.reportError(error);
                    }
                }

                // Walks the message line by line in chunks of at most maxLogSize characters.
                int maxLogSize = 1024;
                for (int i = 0, length = message.length(); i < length; i++) {
                    int newline = message.indexOf('\n', i);
                    newline = newline != -1 ? newline : length;
                    do {
                        int end = Math.min(newline, i + maxLogSize);
                        i = end;
                    } while (i < newline);
                }
            }

            @Override
            public void log(String message) {
                log(LEVEL_PLAIN, message);
            }
        };

        void log(String message);
        void log(int level, String message);
    }

    /**
     * An enumeration of log levels.
     */
    public enum HttpLogLevel {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }

    private static String protocolName(ad protocol) {
        // Every protocol value except HTTP_1_0 prints as HTTP/1.1.
        return protocol == ad.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }

    public static void install(ab.a_2 builder) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLogLevel.BODY);
        // Loggability is checked on every call, so setting the OkHttp tag's log level switches
        // logging on without rebuilding the client.
        builder.a((w) chain -> interceptIfLoggable(interceptor, chain));
    }

    private static final String TAG = "OkHttp";

    private static ah interceptIfLoggable(HttpLoggingInterceptor interceptor, w.a_2 chain) throws IOException {
        // When DEBUG is not loggable for the tag, the interceptor is skipped entirely.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            return interceptor.intercept(chain);
        }
        return chain.a(chain.a());
    }
}
