/*
 * Logs each OkHttp request and response through an HttpLogger at a chosen verbosity. intercept
 * reads the level once and logs the request line, headers and text body. It then proceeds down the
 * chain while timing the call, and logs the status line, headers and a copy of the response body.
 * install adds a BODY-level instance that only does this work while Android logging is enabled for
 * the OkHttp tag. Each request block and each response block is written while holding the logger's
 * lock, so lines from concurrent calls do not interleave within a block.
 */
package com.garvolia.common.android.util2;

import android.util.Log;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OkHttp interceptor which logs request and response information.
 */
public final class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpLogger logger;

    /**
     * volatile so that a level set on another thread is seen by the next intercept call.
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
        // Returns this so level setting can be chained onto construction.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public HttpLogLevel getLevel() {
        return level;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Copied to a local so one call works with a single level even if setLevel runs partway
        // through.
        HttpLogLevel level = this.level;

        Request request = chain.request();
        if (level == HttpLogLevel.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == HttpLogLevel.BODY;
        // BODY implies HEADERS, so the levels nest: BASIC logs only the start and status lines,
        // HEADERS adds headers, and BODY adds bodies.
        boolean logHeaders = logBody || level == HttpLogLevel.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // With no established connection, as in an application interceptor, the log line assumes
        // HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage =
                "--> " + request.method() + ' ' + request.url() + ' ' + protocolName(protocol);
        if (!logHeaders && hasRequestBody) {
            // Example at BASIC with a 42-byte body: "--> POST <url> HTTP/1.1 (42-byte body)". An
            // unknown length prints as -1.
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }

        synchronized (logger) {
            logger.log(requestStartMessage);

            if (logHeaders) {
                if (hasRequestBody) {
                    // Force the request body headers to be included (when available) so their values are known.
                    if (requestBody.contentType() != null) {
                        logger.log("--> Content-Type: " + requestBody.contentType());
                    }
                    if (requestBody.contentLength() != -1) {
                        logger.log("--> Content-Length: " + requestBody.contentLength());
                    }
                }

                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    // Skip headers from the request body as they are explicitly logged above.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        logger.log("--> " + name + ": " + headers.value(i));
                    }
                }

                if (!logBody || !hasRequestBody) {
                    logger.log("--> END " + request.method());
                } else if (!isPrintableBody(requestBody)) {
                    logger.log("--> END " + request.method() + " (unprintable body omitted)");
                } else {
                    // The body is written into a separate buffer so it can be read for the log,
                    // while proceed still sends the RequestBody itself.
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);

                    // A gzip-encoded body is inflated so the log shows text; the header must equal
                    // "gzip" exactly, case included.
                    if ("gzip".equals(request.header("Content-Encoding"))) {
                        final Buffer unzipBuffer = new Buffer();
                        unzipBuffer.writeAll(new GzipSource(buffer));
                        buffer = unzipBuffer;
                    }

                    Charset charset = UTF8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        // A charset named in the content type wins; otherwise UTF-8 is used.
                        charset = contentType.charset(UTF8);
                    }

                    logger.log("");
                    // Tagged LEVEL_JSON so the logger may pretty-print the body.
                    logger.log(HttpLogger.LEVEL_JSON, buffer.readString(charset));
                    logger.log("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // tookMs covers everything downstream of this interceptor, including network time and any
        // later interceptors.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();

        synchronized (logger) {
            logger.log("<-- "
                    + request.method() + ' ' + request.url() + ' ' + protocolName(protocol));
            logger.log("<-- " + protocolName(response.protocol()) + ' ' + response.code() + ' '
                    + response.message() + " (" + tookMs + "ms"
                    + (!logHeaders ? ", " + responseBody.contentLength() + "-byte body" : "") + ')');

            if (logHeaders) {
                Headers headers = response.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    logger.log("<-- " + headers.name(i) + ": " + headers.value(i));
                }

                // OkHttp's hasBody rules out responses that cannot carry a body, such as replies
                // to HEAD, so they end here even at BODY level.
                if (!logBody || !okhttp3.internal.http.HttpHeaders.hasBody(response)) {
                    logger.log("<-- END HTTP");
                } else if (!isTextContentType(response.headers())) {
                    logger.log("<-- END HTTP (unprintable body omitted)");
                } else {
                    BufferedSource source = responseBody.source();
                    // Requesting Long.MAX_VALUE loads the whole body into the source's buffer.
                    // Cloning that buffer lets the log consume a copy while the caller still reads
                    // the original bytes.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer().clone();

                    if ("gzip".equals(response.header("Content-Encoding"))) {
                        final Buffer unzipBuffer = new Buffer();
                        unzipBuffer.writeAll(new GzipSource(buffer));
                        buffer = unzipBuffer;
                    }

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    // Measured after inflation, so for a gzip body the END line reports the
                    // uncompressed size, not the size on the wire.
                    long contentLength = buffer.size();

                    // A declared length of 0 skips printing; an unknown length of -1 still prints.
                    if (responseBody.contentLength() != 0) {
                        logger.log("");
                        logger.log(HttpLogger.LEVEL_JSON, buffer.readString(charset));
                    }

                    logger.log("<-- END HTTP (" + contentLength + "-byte body)");
                }
            }

            // The response is returned as received; its body stays readable because only the clone
            // was consumed.
            return response;
        }
    }

    private boolean isPrintableBody(RequestBody requestBody) {
        MediaType contentType = requestBody.contentType();
        // A body with no content type is treated as unprintable.
        if (contentType == null) {
            return false;
        }

        if ("text".equals(contentType.type())) {
            return true;
        }

        if ("application".equals(contentType.type()) && "json".equals(contentType.subtype())) {
            return true;
        }

        return false;
    }

    private boolean isTextContentType(Headers headers) {
        String contentType = headers.get("Content-Type");
        if (contentType == null) {
            return false;
        }

        return contentType.startsWith("text") || contentType.startsWith("application/json");
    }

    /**
     * Logs requests and responses to the HTTP client.
     */
    public interface HttpLogger {
        /**
         * Tags for log(int, String): LEVEL_PLAIN for ordinary lines, LEVEL_JSON for bodies that
         * may be reformatted.
         */
        int LEVEL_PLAIN = 0;
        int LEVEL_JSON = 1;

        /**
         * The default {@link HttpLogger}; pretty-prints JSON bodies through {@link LogUtils}.
         */
        HttpLogger DEFAULT = new HttpLogger() {
            @Override
            public synchronized void log(int level, String message) {
                // Only LEVEL_JSON messages whose first character opens an object or array are
                // reformatted. toString(2) indents by two spaces, and each resulting line goes to
                // LogUtils.debug between marker lines.
                if (level == LEVEL_JSON && !message.isEmpty()
                        && (message.charAt(0) == '{' || message.charAt(0) == '[')) {
                    try {
                        if (message.charAt(0) == '{') {
                            message = new JSONObject(message).toString(2);
                        } else {
                            message = new JSONArray(message).toString(2);
                        }
                        LogUtils.debug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        String[] parts = message.split("\n");
                        for (String part : parts) {
                            LogUtils.debug(TAG, part);
                        }
                        LogUtils.debug(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        return;
                    } catch (JSONException error) {
                        // Malformed JSON is reported and then falls through to the plain-text path
                        // below.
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
                // Plain messages go through the level-taking method as LEVEL_PLAIN, so they never
                // receive JSON handling.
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

    private static String protocolName(Protocol protocol) {
        // HTTP/1.x values print as HTTP/1.0 or HTTP/1.1; any other protocol prints its identifier.
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0"
                : protocol == Protocol.HTTP_1_1 ? "HTTP/1.1" : protocol.toString();
    }

    /**
     * Adds a new BODY-level interceptor with the default logger as an application interceptor on
     * the given builder.
     */
    public static void install(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLogLevel.BODY);
        builder.addInterceptor(chain -> interceptIfLoggable(interceptor, chain));
    }

    private static final String TAG = "OkHttp";

    private static Response interceptIfLoggable(HttpLoggingInterceptor interceptor, Interceptor.Chain chain) throws IOException {
        // Checked on every call, so logging can be switched on at run time by setting the OkHttp
        // tag to DEBUG. Otherwise the request passes straight through with no buffering or
        // copying.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            return interceptor.intercept(chain);
        }
        return chain.proceed(chain.request());
    }
}
