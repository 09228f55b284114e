/*
 * Fetches image bytes for the Fresco pipeline over OkHttp. Fresco calls createFetchState and then
 * fetch. startFetch records the start times and builds one no-store GET request, which it keeps on
 * the fetch state. executeFetch enqueues that request and registers a cancellation hook. A
 * successful response hands its body stream to the pipeline callback, while failures go through
 * retryOrFail, which re-enqueues the same request, reports cancellation or fails. Timestamps taken
 * at start, on response and by onFetchCompletion feed the timing map returned by getExtraMap.
 */
package com.garvolia.common.android.fresco;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.net.TextPair;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpNetworkFetcher extends BaseNetworkFetcher {
  /**
   * Keys of the map built by buildExtraMap; the values are millisecond durations, or the byte
   * size, as strings.
   */
  private static final String QUEUE_TIME = "queue_time";
  private static final String FETCH_TIME = "fetch_time";
  private static final String TOTAL_TIME = "total_time";
  private static final String IMAGE_SIZE = "image_size";

  private final OkHttpClient okHttpClient;
  /**
   * The OkHttp dispatcher's own executor, used here only to run cancellation away from the main
   * thread.
   */
  private final Executor executor;


  /**
   * Each override casts to OkHttpFetchState, which holds for states made by createFetchState.
   */
  @Override
  public FetchState createFetchState(Consumer consumer, ProducerContext context) {
    return newFetchState(consumer, context);
  }

  @Override
  public void fetch(FetchState fetchState, final Callback callback) {
    startFetch((OkHttpFetchState) fetchState, callback);
  }

  @Override
  public Map getExtraMap(FetchState fetchState, int byteSize) {
    return buildExtraMap((OkHttpFetchState) fetchState, byteSize);
  }

  @Override
  public void onFetchCompletion(FetchState fetchState, int byteSize) {
    markFetchComplete((OkHttpFetchState) fetchState, byteSize);
  }


  public OkHttpNetworkFetcher(OkHttpClient okHttpClient) {
    this.okHttpClient = okHttpClient;
    executor = okHttpClient.dispatcher().executorService();
  }

  public OkHttpFetchState newFetchState(
      Consumer<EncodedImage> consumer,
      ProducerContext producerContext) {
    return new OkHttpFetchState(consumer, producerContext);
  }

  public void startFetch(final OkHttpFetchState fetchState, final Callback callback) {
    // Set once per fetch and not reset by retries, so queue and total times span every attempt.
    fetchState.startTime = SystemClock.uptimeMillis();
    fetchState.wallClockStart=System.currentTimeMillis();
    final Uri uri = fetchState.getUri();
    // An invalid URL makes the builder throw; that case is reported and failed at once, with no
    // retry.
    try {
      fetchState.request = new Request.Builder()
              .cacheControl(new CacheControl.Builder().noStore().build())
              .url(uri.toString())
              .tag(TextPair.class, new TextPair())
              .get()
              .build();
    } catch (Exception e) {
      BaseApplication.instance.reportError(e);
      callback.onFailure(e);
      return;
    }
    executeFetch(fetchState, callback);
  }

  public void executeFetch(final OkHttpFetchState fetchState, final Callback callback) {
    // Each attempt makes a new Call from the stored request and registers a cancellation hook
    // bound to that call.
    final Call call = okHttpClient.newCall(fetchState.request);
    fetchState.getContext()
            .addCallbacks(
                    new BaseProducerContextCallbacks() {
                      @Override
                      public void onCancellationRequested() {
                        if (!call.isCanceled()) {
                          // Cancelling may do network work, so keep it off the main thread
                          if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.cancel();
                          } else {
                            executor.execute(new Runnable() {
                              @Override public void run() {
                                call.cancel();
                              }
                            });
                          }
                        }
                      }
                    });

    call.enqueue(new okhttp3.Callback() {
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Overwritten by each attempt that gets a response, so it marks the latest one.
        fetchState.responseTime = SystemClock.uptimeMillis();
        final ResponseBody body = response.body();
        try {
          // A non-success response adds 3, which reaches the limit of 3. It therefore fails
          // without retry, or ends as cancelled if call.isCanceled() holds.
          if (!response.isSuccessful()) {
            fetchState.retryCount += 3;
            retryOrFail(fetchState, call, new IOException("Unexpected HTTP code " + response.code()), callback);
            return;
          }

          // OkHttp reports -1 when the length is unknown, and that is passed on as 0.
          long contentLength = body.contentLength();
          if (contentLength < 0) {
            contentLength = 0;
          }
          callback.onResponse(body.byteStream(), (int) contentLength);
        } catch (Exception e) {
          BaseApplication.instance.reportError(e);
          // As with a non-success code, an exception from the callback or the body is not retried.
          fetchState.retryCount += 3;
          retryOrFail(fetchState, call, e, callback);
        } finally {
          try {
            body.close();
          } catch (Exception e) {
            BaseApplication.instance.reportError(e);
          }
        }
      }

      @Override
      public void onFailure(Call call, IOException e) {
        // Transport failures count 1 each, so a fetch gets up to three attempts: counts 1 and 2
        // retry, and 3 fails.
        fetchState.retryCount++;
        retryOrFail(fetchState, call, e, callback);
      }
    });
  }

  public void markFetchComplete(OkHttpFetchState fetchState, int byteSize) {
    // The completion time feeds FETCH_TIME and TOTAL_TIME in buildExtraMap.
    fetchState.completeTime = SystemClock.uptimeMillis();
  }

  /**
   * Example: start 1000, response 1200 and complete 1500 give a queue time of 200, a fetch time of
   * 300 and a total of 500.
   */
  public Map<String, String> buildExtraMap(OkHttpFetchState fetchState, int byteSize) {
    HashMap<String, String> extraMap = new HashMap<>(4);
    extraMap.put(QUEUE_TIME, Long.toString(fetchState.responseTime - fetchState.startTime));
    extraMap.put(FETCH_TIME, Long.toString(fetchState.completeTime - fetchState.responseTime));
    extraMap.put(TOTAL_TIME, Long.toString(fetchState.completeTime - fetchState.startTime));
    extraMap.put(IMAGE_SIZE, Integer.toString(byteSize));
    return extraMap;
  }

  /**
   * When call.isCanceled() holds, the fetch ends as cancelled whatever the count. Otherwise a count below 3
   * starts a new attempt with the same request.
   */
  private void retryOrFail(OkHttpFetchState fetchState, Call call, Exception e, Callback callback) {
    if (call.isCanceled()) {
      callback.onCancellation();
    } else if (fetchState.retryCount < 3) {
      executeFetch(fetchState, callback);
    } else {
      callback.onFailure(e);
    }
  }

  /**
   * Per-fetch state shared by all attempts: the timestamps, the retry count and the request built
   * once in startFetch.
   */
  public static class OkHttpFetchState extends FetchState {
    public long startTime;
    public long responseTime;
    public long completeTime;
    public long wallClockStart;
    /**
     * Counts toward the limit of 3 checked in retryOrFail.
     */
    public int retryCount = 0;
    Request request;
    public OkHttpFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
      super(consumer, context);
    }
  }
}
