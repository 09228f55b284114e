/*
 * Serves one URL's bytes from a disk cache, fetching uncached tail bytes over HTTP with Range
 * requests and appending them to the cache file. State changes flow through a shared
 * BehaviorSubject of FileCacheInfo: the constructor publishes stored metadata, each downloaded
 * chunk republishes the info, and each subscriber receives these through bindEmitter. Callers ask
 * for bytes with requireRange, which records the request and starts a download unless the bytes
 * are cached or already pending. A new download starts only when no range is pending, and when one
 * finishes the next recorded request is started. Range bookkeeping is guarded by the FileCacheInfo
 * monitor, and release completes the subject, after which requireRange throws.
 */
package com.garvolia.common.android.cache;

import okio.Okio;
import okio.Sink;
import okio.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class RangeCacheSource extends OnSubscribeObservable<CacheInfo> {
  /**
   * Matches the -1 that FileCacheInfo stores as completeLength when the total size is not known.
   */
  public static final int UNKNOWN_LENGTH = -1;

  private FileCacheInfo resource;

  private final BehaviorSubject<FileCacheInfo> emitter;
  /**
   * Widest range asked for since the last download started; (0,0) means nothing is outstanding and
   * an end of -1 means up to the end of the resource.
   */
  private final ByteRange requestedRange = new ByteRange(0, 0);
  /**
   * Range of the download in flight; (0,0) means none is running, which startDownload checks
   * before issuing a new request.
   */
  private final ByteRange pendingRange = new ByteRange(0, 0);
  private final ProxyConfig config;
  private boolean downloading;

  RangeCacheSource(ObservableOnSubscribe<CacheInfo> upstream, BehaviorSubject<FileCacheInfo> emitter, ProxyConfig config, HttpUrl url) {
    super(upstream);
    this.emitter = emitter;
    this.config = config;
    try {
      this.resource = FileCacheInfo.open(config, url);
      // Publishes only when metadata was found on disk, so a fresh entry emits nothing until the
      // first response arrives.
      if (resource.getContentType() != null || resource.getContentLength() > 0) {
        emitter.onNext(resource);
      }
    } catch (IOException e) {
      // The error terminates the subject, so subscribers get it and requireRange throws from then
      // on.
      emitter.onError(e);
    }
  }

  public static RangeCacheSource create(ProxyConfig config, HttpUrl url) {
    BehaviorSubject<FileCacheInfo> emitter = BehaviorSubject.create();
    // Each subscriber is attached to the one shared subject, so it first receives the latest info
    // and then every later update.
    return new RangeCacheSource(observableEmitter -> bindEmitter(emitter, observableEmitter), emitter, config, url);
  }

  /**
   * Forwards all subject events to one subscriber's emitter; giving the subject's Disposable to
   * the emitter ends the forwarding when that subscriber disposes.
   */
  private static void bindEmitter(BehaviorSubject<FileCacheInfo> subject, final ObservableEmitter emitter) throws Exception {
    subject.subscribe(new Observer<FileCacheInfo>() {
      @Override
      public void onNext(FileCacheInfo value) {
        emit(value);
      }

      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable d) {
        emitter.setDisposable(d);
      }

      public void emit(FileCacheInfo t) {
        emitter.onNext(t);
      }

      @Override
      public void onError(Throwable e) {
        emitter.onError(e);
      }

      @Override
      public void onComplete() {
        emitter.onComplete();
      }
    });
  }

  public Observable<? extends CacheInfo> requireRange(final long start, final long end) {
    if (emitter.hasComplete()) {
      throw new IllegalStateException("this resource has been released");
    }
    if (emitter.hasThrowable()) {
      throw new IllegalStateException("this resource is not available", emitter.getThrowable());
    }
    synchronized (resource) {
      final boolean rangeAlreadyCached;
      if (end >= 0) {
        // Byte end is available if it lies inside the file, whose last index is cached length
        // minus one, or inside the running download; for example, 100 bytes cached and a pending
        // end of 200 cover end 150, so no request is made.
        rangeAlreadyCached = Math.max(resource.getCachedLength() - 1, pendingRange.end) >= end;
      } else {
        // An open-ended request is satisfied only by a complete file, since a pending end of -1
        // cannot show how far it reaches.
        rangeAlreadyCached = resource.isComplete();
      }
      if (!rangeAlreadyCached) {
        updateRequest(start, end);
      }
    }
    // Bounded requests let an item through only after an earlier item has shown byte end (inclusive)
    // cached.
    return end < 0 ? this : filter(new Predicate<CacheInfo>() {
      boolean reached = false;

      @Override
      public boolean test(CacheInfo source) {
        if (reached) {
          return true;
        }
        // The cached length is a byte count, so end 99 passes once at least 100 bytes are on disk.
        if (source.getCachedLength() > end) {
          reached = true;
        }
        return reached;
      }
    });
  }

  /**
   * Widens requestedRange with the new request; a negative end replaces any bounded end because it
   * asks for everything.
   */
  private void updateRequest(long start, long end) {
    if (start >= 0 && start < requestedRange.start) {
      requestedRange.start = start;
    }
    if (end > requestedRange.end || end < 0) {
      requestedRange.end = end;
    }
    startDownload();
  }

  /**
   * Returns true only when it enqueued a new HTTP call; false means no new download was started.
   */
  private boolean startDownload() {
    if (resource.isComplete()) {
      return false; // cache hit
    }
    if (pendingRange.start == 0 && pendingRange.end == 0) {
      // The download resumes at the first uncached byte because body bytes are appended to the
      // data file rather than written at an offset.
      long start = resource.getCachedLength();
      long end = requestedRange.end;
      if (end >= 0 && end < start) {
        requestedRange.set(0, 0);
        return false; // cache hit
      }
      Request request = new Request.Builder()
          .header("Range", RangeHeaders.buildRangeHeader(start, end))
          .url(resource.url)
          .build();

      // The recorded request is consumed here, so requests made during the download accumulate
      // afresh and are picked up when it finishes.
      requestedRange.set(0, 0);
      pendingRange.set(start, end);
      downloading = true;
      config.getClient().newCall(request).enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
          synchronized (resource) {
            pendingRange.set(0, 0);
            requestedRange.set(0, 0);
            downloading = false;
          }
          emitter.onError(e);
        }

        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
          try {
            // A server that ignores Range replies 200 with the whole body, which would be appended
            // after the bytes already cached, so anything but 206 is rejected unless the fetch
            // starts at byte 0.
            if (!response.isSuccessful() || (response.code() != 206 && start != 0)) {
              throw new IOException("Unexpected response code " + response.code());
            }
            // A null content type means no metadata has been stored yet, so the first response
            // supplies and persists the total length and type.
            if (resource.contentType == null) {
              resource.completeLength = RangeHeaders.getTotalLength(response.headers());
              resource.contentType = RangeHeaders.getContentType(response.headers());
              resource.writeMeta();
              emitter.onNext(resource);
            }
            if (response.body() != null && response.body().contentLength() != 0) {
              Source source = response.body().source();
              Sink sink = Okio.appendingSink(resource.contentFile);
              try {
                okio.Buffer okBuffer = new okio.Buffer();
                // Reads up to 100 KiB at a time; flushing after each write makes the file length,
                // and so the cached length, include the chunk before subscribers are notified.
                while (source.read(okBuffer, 100 * 1024) > 0) {
                  sink.write(okBuffer, okBuffer.size());
                  sink.flush();
                  emitter.onNext(resource);
                  okBuffer.clear();
                }
              } finally {
                source.close();
                sink.close();
              }
              // For an open-ended fetch, the bytes written become the complete length, which
              // subscribers that wait for the length are told.
              if (end < 0) {
                resource.completeLength = resource.getCachedLength();
                resource.writeMeta();
                emitter.onNext(resource);
              }
            }
          } catch (IOException e) {
            // Read and status errors share the failure path, which clears both ranges and fails
            // the subject; returning skips the follow-up download.
            onFailure(call, e);
            return;
          } finally {
            response.close();
          }
          synchronized (resource) {
            pendingRange.set(0, 0);

            // continue with any range requested while this download was running
            if (!startDownload()) {
              downloading = false;
            }
          }
        }
      });
      return true;
    }
    return false;
  }

  public synchronized boolean isDownloading() {
    return downloading;
  }

  // completes the subject unless it has already terminated
  public void release() {
    if (!emitter.hasThrowable() && !emitter.hasComplete()) {
      emitter.onComplete();
    }
  }

  /**
   * Mutable start and end pair; set updates both under the range's own lock.
   */
  private static class ByteRange {
    long start, end;
    public ByteRange(long start, long end) {
      set(start, end);
    }

    public synchronized void set(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Cache state for one URL: a data file holding the bytes fetched so far and a JSON metadata file
   * with the content type and total length.
   */
  private static class FileCacheInfo implements com.garvolia.common.android.cache.CacheInfo {
    private HttpUrl url;
    private String contentType;
    private File contentFile;
    private File metaFile;
    private long completeLength;

    public static FileCacheInfo open(ProxyConfig config, HttpUrl url) throws IOException {
      FileCacheInfo cacheInfo = new FileCacheInfo();
      cacheInfo.url = url;
      cacheInfo.contentFile = config.getCache().getDataFile(url);
      cacheInfo.metaFile = config.getCache().getMetadataFile(url);
      cacheInfo.readMeta();
      return cacheInfo;
    }

    @Override
    public String getContentType() {
      return contentType;
    }

    @Override
    public long getContentLength() {
      return completeLength;
    }

    @Override
    public long getCachedLength() {
      // The data file's length is the cached byte count; File.length gives 0 for a missing file.
      return contentFile == null ? -1 : contentFile.length();
    }

    @Override
    public File getFile() {
      return contentFile;
    }

    public boolean isComplete() {
      // An unknown length of -1 or an empty file never counts as complete.
      return completeLength == getCachedLength() && getCachedLength() > 0;
    }

    private void readMeta() throws IOException {
      // An empty or missing metadata file means nothing is known yet, so the length becomes -1 and
      // the type null.
      if (metaFile.length() > 0) {
        okio.BufferedSource source = Okio.buffer(Okio.source(metaFile));
        try {
          JSONObject json = new JSONObject(source.readString(Charset.defaultCharset()));
          contentType = json.optString("contentType");
          completeLength = json.optLong("completeLength", -1);
        } catch (JSONException e) {
          throw new IOException("Failed to parse json", e);
        } finally {
          source.close();
        }
      } else {
        completeLength = -1;
        contentType = null;
      }
    }

    public void writeMeta() throws IOException {
      // Replaces the whole metadata file with the current type and length, which readMeta reads
      // back with the same default charset.
      okio.BufferedSink sink = Okio.buffer(Okio.sink(metaFile));
      try {
        JSONObject json = new JSONObject();
        json.put("contentType", contentType);
        json.put("completeLength", completeLength);
        sink.write(json.toString().getBytes(Charset.defaultCharset()));
      } catch (JSONException e) {
        throw new IOException("Failed to write json", e);
      } finally {
        sink.close();
      }
    }

    @Override
    public String toString() {
      return "CacheInfo{" +
          "size()=" + getContentLength() +
          ", cachedSize()='" + getCachedLength() + '\'' +
          ", contentType()='" + getContentType() + '\'' +
          ", file()='" + getFile() + '\'' +
          '}';
    }
  }
}
