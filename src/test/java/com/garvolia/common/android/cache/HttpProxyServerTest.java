/*
 * Tests the local caching HTTP proxy against a MockWebServer origin that serves a 5000-byte body
 * and honours a single byte range. Each test starts a proxy over one temp cache folder through
 * startProxy and has it rewrite an origin URL into a proxy URL. It then fetches through that URL
 * with a direct OkHttp client and counts origin hits to tell cache reads from network fetches. The
 * cases cover a range that fills the cache for a later proxy, refused methods and paths, a range
 * one byte past the cached data, a chunked body of unknown length, and a cached range read with no
 * active network.
 */
package com.garvolia.common.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.io.File;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyServerTest {
    /**
     * Matches "bytes=from-" and "bytes=from-to". Any other form, such as a suffix range
     * "bytes=-500", does not match, so the dispatcher answers it with the whole body.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * Byte i is filled with (byte) (i * 31) in setUp, so any slice taken from the wrong offset
     * fails the content comparison.
     */
    private final byte[] media = new byte[5000];
    private final MockWebServer origin = new MockWebServer();
    /**
     * NO_PROXY keeps the client off any system proxy, so each call goes straight to the proxy URL
     * it is given.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31);
        }
        // an origin that answers Range requests as a media host does
        origin.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setHeader("Content-Type", "audio/mpeg");
                // This path answers with no Content-Length, in 1024-byte chunks, at 1024 bytes
                // every 50 ms.
                if (request.getPath().endsWith("/chunked.mp3")) {
                    // a host that streams the body, slowly, without telling its length
                    return response.setChunkedBody(new Buffer().write(media), 1024)
                            .throttleBody(1024, 50, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                String range = request.getHeader("Range");
                Matcher m = range == null ? null : RANGE.matcher(range);
                if (m == null || !m.matches()) {
                    return response.setBody(new Buffer().write(media));
                }
                int from = Integer.parseInt(m.group(1));
                // Example: "bytes=1000-" gives from 1000 and to 4999, which yields a 206 with
                // "bytes 1000-4999/5000" and copyOfRange(media, 1000, 5000). The end of
                // copyOfRange is exclusive, hence to + 1.
                int to = m.group(2).isEmpty() ? media.length - 1 : Integer.parseInt(m.group(2));
                return response.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + media.length)
                        .setBody(new Buffer().write(Arrays.copyOfRange(media, from, to + 1)));
            }
        });
        // Port 0 picks a free port on the loopback address.
        origin.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // A fresh temp folder for each test, so bytes cached in one test are never found by
        // another.
        cacheDir = Files.createTempDirectory("proxy-cache").toFile();
    }

    @After
    public void tearDown() throws Exception {
        origin.shutdown();
    }

    /**
     * Each call builds a new server over the same cacheDir, so two proxies started in one test
     * share cached files.
     */
    private HttpProxyServer startProxy() {
        ProxyConfig config = new ProxyConfig.Builder(RuntimeEnvironment.getApplication())
                .setCache(new DiskCache(cacheDir))
                .build();
        HttpProxyServer server = new HttpProxyServer(config);
        server.start();
        return server;
    }

    @Test
    public void rangedRequestReachesOriginAndRepeatIsServedFromDisk() throws Exception {
        String url = origin.url("/voice/1.mp3").toString();
        HttpProxyServer proxy = startProxy();
        String proxyUrl = proxy.getProxyUrl(url);
        // The rewritten URL points at the loopback proxy, with the origin URL carried inside it.
        assertEquals("127.0.0.1", okhttp3.HttpUrl.get(proxyUrl).host());

        try (Response ranged = client.newCall(new Request.Builder().url(proxyUrl)
                .header("Range", "bytes=1000-").build()).execute()) {
            assertEquals(206, ranged.code());
            assertEquals("bytes 1000-4999/5000", ranged.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(media, 1000, 5000), ranged.body().bytes());
        }
        // The ranged fetch took exactly one origin request.
        assertEquals(1, origin.getRequestCount());

        // a new proxy over the same cache folder: the whole body comes from disk
        HttpProxyServer second = startProxy();
        try (Response whole = client.newCall(new Request.Builder().url(second.getProxyUrl(url)).build()).execute()) {
            // The count is still 1 after both reads below, so that single earlier request left all
            // 5000 bytes on disk, including bytes 0 to 999 the client never asked for. The cached
            // copy also keeps the origin's Content-Type.
            assertEquals(200, whole.code());
            assertEquals("audio/mpeg", whole.header("Content-Type"));
            assertArrayEquals(media, whole.body().bytes());
        }
        // a bounded range of the cached body
        try (Response bounded = client.newCall(new Request.Builder().url(second.getProxyUrl(url))
                .header("Range", "bytes=0-999").build()).execute()) {
            assertArrayEquals(Arrays.copyOfRange(media, 0, 1000), bounded.body().bytes());
        }
        assertEquals(1, origin.getRequestCount());
        proxy.stop();
        second.stop();
    }

    @Test
    public void onlyGetRequestsForProxiedUrlsAreServed() throws Exception {
        HttpProxyServer proxy = startProxy();
        String proxyUrl = proxy.getProxyUrl(origin.url("/voice/2.mp3").toString());
        try (Response post = client.newCall(new Request.Builder().url(proxyUrl)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute()) {
            // A POST is refused with 405 before anything is sent to the origin.
            assertEquals(405, post.code());
        }
        String root = proxyUrl.substring(0, proxyUrl.indexOf('/', "http://".length()));
        try (Response notProxied = client.newCall(new Request.Builder().url(root + "/voice/2.mp3").build()).execute()) {
            assertEquals(400, notProxied.code());
        }
        // a url that is not http stays as it is
        assertEquals("file:///sdcard/a.mp3", proxy.getProxyUrl("file:///sdcard/a.mp3"));
        // Neither refused request nor the non-http URL reached the origin.
        assertEquals(0, origin.getRequestCount());
        proxy.stop();
    }

    @Test
    public void aRangeEndingOneByteBeyondTheCachedBytes_fetchesThatByte() throws Exception {
        HttpProxyServer proxy = startProxy();
        String proxyUrl = proxy.getProxyUrl(origin.url("/voice/3.mp3").toString());
        try (Response first = client.newCall(new Request.Builder().url(proxyUrl)
                .header("Range", "bytes=0-999").build()).execute()) {
            assertArrayEquals(Arrays.copyOfRange(media, 0, 1000), first.body().bytes());
        }
        // bytes 0..999 are cached; byte 1000 is not
        try (Response next = client.newCall(new Request.Builder().url(proxyUrl)
                .header("Range", "bytes=0-1000").build()).execute()) {
            assertArrayEquals(Arrays.copyOfRange(media, 0, 1001), next.body().bytes());
        }
        // A second origin request shows that the inclusive end 1000 counted as uncached, rather
        // than being served short from bytes 0 to 999.
        assertEquals(2, origin.getRequestCount());
        proxy.stop();
    }

    @Test
    public void aBodyOfUnknownLength_andACachedRangeWhileOffline_areServed() throws Exception {
        HttpProxyServer proxy = startProxy();
        try (Response whole = client.newCall(new Request.Builder()
                .url(proxy.getProxyUrl(origin.url("/voice/chunked.mp3").toString())).build()).execute()) {
            assertEquals(200, whole.code());
            // A body sent with no length still arrives whole, with a 200.
            assertArrayEquals(media, whole.body().bytes());
        }

        String proxyUrl = proxy.getProxyUrl(origin.url("/voice/4.mp3").toString());
        try (Response first = client.newCall(new Request.Builder().url(proxyUrl)
                .header("Range", "bytes=0-999").build()).execute()) {
            assertEquals(1000, first.body().bytes().length);
        }
        // A null active network makes ConnectivityManager report no connection. The 0-499 range
        // lies inside the cached 0-999, and it is still answered as a 206 with the right bytes.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try (Response cached = client.newCall(new Request.Builder().url(proxyUrl)
                .header("Range", "bytes=0-499").build()).execute()) {
            assertEquals(206, cached.code());
            assertArrayEquals(Arrays.copyOfRange(media, 0, 500), cached.body().bytes());
        }
        proxy.stop();
    }
}
