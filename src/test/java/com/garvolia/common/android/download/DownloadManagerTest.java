/*
 * Runs the shared DownloadManager against a local MockWebServer serving a 64 KiB body. The tests
 * cover plain downloads with file and error callbacks, retries that end in an error, and downloads
 * with a progress notification whose actions pause and resume the task. The work runs on the
 * manager's threads, so each test waits on a CountDownLatch or polls the shadow notifications with
 * deadlines. Notifications are looked up under the task's hashCode. The last case turns
 * notifications off and expects a toast instead.
 */
package com.garvolia.common.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.garvolia.common.android.AppResources;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled with (byte) i, so the 65536 bytes repeat 0 to 255 and any misplaced block fails the
     * comparison.
     */
    private final byte[] body = new byte[64 * 1024];
    private File dir;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        dir = Files.createTempDirectory("downloads").toFile();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void addDownloadTaskWritesTheFileAndCallsBack() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<File> result = new AtomicReference<>();
        String target = new File(dir, "update.apk").getAbsolutePath();

        // Both callbacks count down one latch, so the wait ends on success or failure. Only
        // success sets result, so a failure surfaces as a null result.
        DownloadManager.getInstance().addDownloadTask(server.url("/app.apk").toString(), target,
                file -> { result.set(file); done.countDown(); }, error -> done.countDown());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(target, result.get().getAbsolutePath());
        assertArrayEquals(body, Files.readAllBytes(result.get().toPath()));
    }

    @Test
    public void failedDownloadCallsOnError() throws Exception {
        // One 404 is queued for each of the MAX_RETRY attempts, so every attempt fails and the
        // error reaches the error callback. Its message must carry the status code.
        for (int i = 0; i < DownloadConstants.MAX_RETRY; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        DownloadManager.getInstance().addDownloadTask(server.url("/gone.jpg").toString(),
                new File(dir, "gone.jpg").getAbsolutePath(), file -> done.countDown(),
                e -> { error.set(e); done.countDown(); });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(error.get().getMessage().contains("404"));
    }

    @Test
    public void downloadWithNotificationPostsProgressUntilDone() throws Exception {
        // a slow body, so the progress notification is up while the bytes arrive
        server.enqueue(new MockResponse().setBody(new Buffer().write(body))
                .throttleBody(8 * 1024, 150, TimeUnit.MILLISECONDS));
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        CountDownLatch done = new CountDownLatch(1);

        // The returned task's hashCode is the ID the test uses to find its notification.
        DownloadTask task = DownloadManager.getInstance().downloadWithNotification(server.url("/avatar.jpg").toString(),
                new File(dir, "avatar.jpg").getAbsolutePath(), file -> done.countDown(), error -> done.countDown());

        Notification progress = null;
        long until = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s and skips any posting still at zero progress.
        while (progress == null && System.currentTimeMillis() < until) {
            Notification posted = notifications.getNotification(task.hashCode());
            if (posted != null && posted.extras.getInt(Notification.EXTRA_PROGRESS) > 0) {
                progress = posted;
            }
            Thread.sleep(20);
        }
        // Progress is posted on a 0 to 100 scale, with text ending in a percent sign.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("%"));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // the notification goes right after the file callback
        until = System.currentTimeMillis() + 2000;
        // Polled, because the removal may land on another thread after the latch has been
        // released.
        while (notifications.getNotification(task.hashCode()) != null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertNull(notifications.getNotification(task.hashCode()));
    }

    @Test
    public void notificationActionsPauseAndResumeTheDownload_andAQuickPauseAndResumeIsKept() throws Exception {
        // an origin that answers Range requests, slowly enough to be paused midway
        List<String> ranges = new CopyOnWriteArrayList<>();
        // Records each Range header, or "null" when there is none. A request without Range gets a
        // 200 with the whole body. A request with Range gets a 206 from the parsed offset, and 416
        // if the offset is past the end.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                ranges.add(String.valueOf(range));
                // Keeps only the digits, so "bytes=24576-" gives 24576.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (from >= body.length) {
                    return new MockResponse().setResponseCode(416);
                }
                MockResponse response = new MockResponse().throttleBody(8 * 1024, 150, TimeUnit.MILLISECONDS)
                        .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
                return range == null ? response : response.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<File> result = new AtomicReference<>();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadTask task = manager.downloadWithNotification(server.url("/big.jpg").toString(),
                new File(dir, "big.jpg").getAbsolutePath(), file -> { result.set(file); done.countDown(); },
                error -> done.countDown());

        long until = System.currentTimeMillis() + 5000;
        Notification progress = null;
        while (progress == null && System.currentTimeMillis() < until) {
            Notification posted = notifications.getNotification(task.hashCode());
            if (posted != null && posted.extras.getInt(Notification.EXTRA_PROGRESS) > 0) {
                progress = posted;
            }
            Thread.sleep(20);
        }
        // The first action of the running notification pauses the task. Idling the main looper
        // delivers its broadcast.
        progress.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits on the manager's pausedTasks, since the pause takes effect on the worker thread.
        while (!manager.pausedTasks.contains(task) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(task.isPaused());
        Notification paused = notifications.getNotification(task.hashCode());
        // The paused notification shows a different title on its first action, and sending that
        // action is what resumes the download below.
        assertEquals("继续", paused.actions[0].title.toString());

        paused.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // paused and resumed again at once, before the worker has parked it
        while (ranges.size() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        // A pause and resume issued back to back must leave the task running to completion, not
        // parked.
        manager.pauseTask(task);
        manager.resumeTask(task);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(result.get().toPath()));
        // Three requests: the first without Range, then one for each resume. Each resume asks for
        // an open range from a non-zero offset. Because the file still equals body byte for byte,
        // every resume appended at the right offset.
        assertEquals(3, ranges.size());
        assertTrue(ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertTrue(ranges.get(2).matches("bytes=[1-9]\\d*-"));
    }

    @Test
    public void withNotificationsOffAToastTellsOfTheDownload() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<File> result = new AtomicReference<>();
        DownloadManager.getInstance().downloadWithNotification(server.url("/avatar.jpg").toString(),
                new File(dir, "quiet.jpg").getAbsolutePath(), file -> { result.set(file); done.countDown(); },
                error -> done.countDown());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idles so that a toast posted to the main looper is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(body, Files.readAllBytes(result.get().toPath()));
        assertEquals(context.getString(AppResources.DistanceUnit.DOWLOADING), ShadowToast.getTextOfLatestToast());
    }
}
