/*
 * Runs one upload pipeline on its own single-thread executor. upload reads up to limit rows for
 * the current environment and submits a job that posts them; success deletes exactly those rows,
 * and failure asks the handler to pause for FAIL_DELAY. The futures map, keyed by table and
 * guarded by the object lock, stops a second batch from a table while one is pending, and
 * clearDoneFuture drops finished entries. A successful answer may carry a ts value that resets
 * NtpManager's clock offset.
 */
package com.garvolia.foxstatistics.upload;

import android.content.Context;
import android.text.TextUtils;

import com.garvolia.foxstatistics.DefaultEnvironment;
import com.garvolia.foxstatistics.Statistics;
import com.garvolia.foxstatistics.cache.EventLog;
import com.garvolia.foxstatistics.cache.ICacheHelper;
import com.garvolia.foxstatistics.constant.Constants;
import com.garvolia.foxstatistics.constant.jsonkeys.AppKey;
import com.garvolia.foxstatistics.constant.jsonkeys.RootKey;
import com.garvolia.foxstatistics.ntp.NtpManager;
import com.garvolia.foxstatistics.utils.NetworkUtil;
import com.garvolia.foxstatistics.utils.PrintUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One upload pipeline: reads a batch of stored events, posts it with the common environment as
 * {"versions","device","user","source","evs":[..]}, and deletes the rows once the endpoint took
 * them. A table with a batch still in flight is skipped. A failed post tells the pipeline's
 * handler, which pauses the loops and later asks netWorkDetect whether to retry.
 */
public class EventUploader {

    /** The pipeline's handler, which owns the timers. */
    public interface Signals {
        void sendPostFailMsg(long delay);

        void sendRetryMsg();
    }

    static final long FAIL_DELAY = 5 * 1000L;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every pipeline; the 10-second connect and read timeouts bound how long one stuck
     * post holds a pipeline's only thread.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private final Signals signals;
    /**
     * One thread per uploader, so two tables served by the same uploader post one after the other,
     * never together.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only touched inside synchronized methods, which keeps reads and writes of it ordered.
     */
    private final Map<ICacheHelper, Future<?>> futures = new HashMap<>();

    public EventUploader(Signals signals) {
        this.signals = signals;
    }

    public synchronized void clearDoneFuture() {
        Iterator<Future<?>> it = futures.values().iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
    }

    public synchronized void upload(final ICacheHelper cache, int limit) {
        final String url = UploadConfig.getServerUrl();
        Context context = Statistics.getApplicationContext();
        // Without a URL or before init nothing is read, so rows stay stored for a later call.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Future<?> running = futures.get(cache);
        // For example, while a normal batch is still posting, a new normal call returns here, but
        // an at-once call goes on and queues behind it on the same thread.
        if (running != null && !running.isDone()) {
            return;
        }
        final DefaultEnvironment environment = DefaultEnvironment.getInstance(context);
        final String environmentName = environment.getEnvironmentName();
        // Rows are read on the calling thread and held by the job, so rows added later are not in
        // this batch and only the rows read here are deleted.
        final List<EventLog> logs = cache.getEvents(environmentName, limit);
        if (logs.isEmpty()) {
            return;
        }
        futures.put(cache, executor.submit(new Runnable() {
            @Override
            public void run() {
                // environment.toJson() runs on the executor thread, so the body reflects the
                // environment at send time, while the rows were chosen by the name read earlier.
                if (post(url, environment.toJson(), logs)) {
                    cache.removeEvents(logs, environmentName);
                } else {
                    // The rows stay in the table and are read again by a later upload.
                    signals.sendPostFailMsg(FAIL_DELAY);
                }
            }
        }));
    }

    /**
     * With a network the loops are re-armed at once; without one, NetWorkConnectionChangedReceiver
     * re-arms them when it comes back.
     */
    public void netWorkDetect() {
        if (NetworkUtil.isConnected(Statistics.getApplicationContext())) {
            signals.sendRetryMsg();
        }
    }

    private static boolean post(String url, JSONObject body, List<EventLog> logs) {
        // Local clock, not NtpManager, because onServerTime measures the round trip against the
        // local clock.
        long requestTime = System.currentTimeMillis();
        try {
            JSONArray events = new JSONArray();
            // One send time from the synchronized clock is stamped on every event in the batch.
            long sendTime = NtpManager.currentTimeMillis();
            for (EventLog log : logs) {
                // Stored text is parsed back into json; a row that does not parse throws, which is
                // caught below and makes the whole batch count as failed.
                JSONObject event = new JSONObject(log.event);
                event.put(AppKey.SEND_TIME, sendTime);
                events.put(event);
            }
            body.put(RootKey.ROOT_VERSIONS, Constants.VERSION_NAME);
            body.put(RootKey.ROOT_EVENTS, events);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            Response response = client.newCall(request).execute();
            try {
                // Any status outside 2xx counts as failure, so the rows are kept.
                if (!response.isSuccessful()) {
                    return false;
                }
                ResponseBody responseBody = response.body();
                String text = responseBody == null ? "" : responseBody.string();
                // An empty or non-json body still counts as success and only the clock sync is
                // skipped; without a ts, optLong gives 0, which onServerTime ignores.
                if (!TextUtils.isEmpty(text)) {
                    try {
                        long serverTime = new JSONObject(text).optLong("ts", 0);
                        NtpManager.onServerTime(serverTime, requestTime, System.currentTimeMillis());
                    } catch (JSONException e) {
                        PrintUtil.printlnException(e);
                    }
                }
                return true;
            } finally {
                // Closing in finally releases the connection on the early failure return as well.
                response.close();
            }
        } catch (Exception e) {
            PrintUtil.printlnException(e);
            return false;
        }
    }
}
