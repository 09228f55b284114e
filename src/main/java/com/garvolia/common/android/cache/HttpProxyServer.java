package com.garvolia.common.android.cache;

import android.net.Uri;

import com.garvolia.common.android.animation.BaseApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class HttpProxyServer {
    /**
     * Grows a thread per concurrent connection; it is shut down when the accept loop exits.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final RangeFetcher rangeFetcher;
    /**
     * Written by stop on the caller's thread and read by the server thread, hence volatile.
     */
    private volatile boolean stopped;
    private volatile ServerSocket serverSocket;

    private int port;
    private boolean started = false;
    private Thread serverThread;

    public HttpProxyServer(ProxyConfig config) {
        this.rangeFetcher = new RangeFetcher(config);
    }

    public void start() {
        // Start is one-shot: once the thread exists, later calls return at once, including after
        // stop.
        if (serverThread != null) {
            return;
        }
        stopped = false;
        port = -1;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        serverThread = new Thread(() -> runServer(countDownLatch));
        serverThread.start();
        // wait until the server socket is bound before returning
        try {
            // Released after either a successful bind or a bind failure; on failure started stays
            // false, so getProxyUrl returns URLs unchanged.
            countDownLatch.await();
        } catch (InterruptedException e) {
            BaseApplication.instance.reportError(e);
        }
    }

    private void runServer(CountDownLatch countDownLatch) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            serverSocket = socket;
            // Port 0 lets the system choose a free port, and binding to loopback accepts only
            // local connections.
            socket.bind(new InetSocketAddress("127.0.0.1", 0));
            port = socket.getLocalPort();
            // Replaces the JVM-wide default ProxySelector, wrapping the previous one.
            LocalProxySelector.install("127.0.0.1", port);
            started = true;
            countDownLatch.countDown();
        } catch (IOException e) {
            BaseApplication.instance.reportError(e);
            countDownLatch.countDown();
        }

        if (socket != null && socket.isBound()) {
            while (!stopped) {
                try {
                    Socket client = socket.accept();
                    dispatch(client);
                } catch (IOException e) {
                    // stop closes the socket to unblock accept, which then throws here; that case
                    // is not reported.
                    if (!stopped) {
                        BaseApplication.instance.reportError(e);
                    }
                }
            }
        }
        Util.closeQuietly(socket);
        executor.shutdown();
    }

    public void stop() {
        stopped = true;
        Util.closeQuietly(serverSocket);
    }

    private void dispatch(Socket socket) {
        // Handing off keeps the accept loop free while a response waits on the cache.
        executor.submit(() -> handleConnection(socket));
    }

    private void handleConnection(Socket client) {
        try {
            BufferedSource src = Okio.buffer(Okio.source(client));
            HttpRequest request = readRequest(src);
            if (request == null) {
                client.close();
            } else {
                respond(request, client);
            }
        } catch (Exception e) {
            // in case of any network issues just report here and don't crash
            BaseApplication.instance.reportError(e);
            Util.closeQuietly(client);
        }
    }

    private void respond(HttpRequest request, Socket client) throws IOException {
        BufferedSink sink = Okio.buffer(Okio.sink(client));
        Charset charset = Charset.forName("UTF-8");
        // only GET requests are proxied
        if (!"GET".equals(request.getMethod())) {
            sink.writeString("HTTP/1.1 405 Method Not Allowed\n\n", charset);
            sink.flush();
            sink.close();
            return;
        }
        // the path carries the original url
        if (!request.getPath().substring(1).startsWith("http")){
            sink.writeString("HTTP/1.1 400 Bad Request\n\n", charset);
            sink.flush();
            sink.close();
            return;
        }
        String originalUrl = request.getPath().substring(1);

        // -1 marks an open end: "bytes=100-" gives {100, -1}, and no header gives {-1, -1}, which
        // CachedRange treats as the whole resource.
        long[] range = {-1, -1};
        String rangeHeader = request.getHeader("Range");
        if (rangeHeader != null) {
            RangeHeaders.parseRange(rangeHeader, range);
        }

        // The subscription is asynchronous: respond returns at once, and the socket is closed
        // later by writeResponse or writeError.
        rangeFetcher.getRange(HttpUrl.get(originalUrl), range[0], range[1]).subscribe(
                response -> {
                    writeResponse(sink, charset, client, response);
                },
                e -> {
                    writeError(sink, client, e);
                });

    }

    private static void writeResponse(BufferedSink sink, Charset charset, Socket client, RangeResponse rangeResponse) throws Exception {
        try {
            // Example: a total of 1000 and bytes=100- give position 100, limit 999 and length 900,
            // so a 206 with "bytes 100-999/1000" is sent; a range covering all 1000 bytes gets a
            // 200.
            if (rangeResponse.getContentLength() < rangeResponse.getTotalLength()) {
                sink.writeString("HTTP/1.1 206 Partial Content\n", charset);
                sink.writeString("Content-Range: bytes " + rangeResponse.getPosition() + "-"
                        + rangeResponse.getLimit()
                        + "/" + rangeResponse.getTotalLength() + "\n", charset);
                sink.writeString("Content-Length:" + rangeResponse.getContentLength() + "\n", charset);
            } else {
                sink.writeString("HTTP/1.1 200 OK\n", charset);
                sink.writeString("Content-Length:" + rangeResponse.getContentLength() + "\n", charset);
            }
            String contentType = rangeResponse.getContentType() == null ? "application/octet-stream" : rangeResponse.getContentType();
            sink.writeString("Content-Type: " + contentType + "\n", charset);
            sink.writeString("Accept-Ranges: bytes\n", charset);
            sink.writeString("Connection: close\n\n", charset);
            // Reads exactly the content length from the body, which blocks while the cache file is
            // still being filled.
            sink.write(rangeResponse.getBody(), rangeResponse.getContentLength());
            sink.flush();
        }
        catch(IOException e){
            // in case of IOexception just ignore and report
            BaseApplication.instance.reportError(e);
        }
        finally {
            Util.closeQuietly(sink);
            Util.closeQuietly(client);
        }

    }

    /**
     * No status line is written; the client just sees the connection close.
     */
    private static void writeError(BufferedSink sink, Socket client, Throwable cause) throws Exception {
        BaseApplication.instance.reportError(cause);
        Util.closeQuietly(sink);
        Util.closeQuietly(client);
    }

    private static HttpRequest readRequest(BufferedSource source) throws IOException {
        String requestLine;
        try {
            // The strict read throws EOFException when the stream ends before a newline, as when a
            // client connects and closes.
            requestLine = source.readUtf8LineStrict();
        } catch (IOException e) {
            BaseApplication.instance.reportError(e);
            return null;
        }
        if (requestLine.length() == 0) {
            return null;
        }
        Headers.Builder headers = new Headers.Builder();
        String line;
        // Header lines run until the blank line that ends the request head.
        while ((line = source.readUtf8LineStrict()).length() != 0) {
            headers.add(line);
        }
        return new HttpRequest(requestLine, headers.build());
    }

    public synchronized String getProxyUrl(String url) {
        if (serverThread == null) {
            return url;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        if (!started){
            return url;
        }
        return Uri.parse("http://127.0.0.1:" + port).buildUpon()
                .appendPath(url).build().toString();
    }

}
