package com.garvolia.common.android.cache;

import d.p;
import d.x;
import d.y;

import io.a.ab;
import io.a.ac;
import io.a.ad;
import io.a.ah;
import io.a.f.r;
import io.a.k_2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.af;
import okhttp3.v_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches a URL's body in a file, fetching missing bytes with range requests and pushing progress
 * to subscribers through the subject.
 */
final class RangeCacheSource extends k_2<CacheInfo> {
  public static final int UNKNOWN_LENGTH = -1;

  private FileCacheInfo resource;

  private final io.a.n.b_2<FileCacheInfo> emitter;
  /**
   * A (0, 0) range means nothing is requested or pending.
   */
  private final ByteRange requestedRange = new ByteRange(0, 0);
  private final ByteRange pendingRange = new ByteRange(0, 0);
  private final ProxyConfig source;
  private boolean downloading;

  RangeCacheSource(ad<CacheInfo> upstream, io.a.n.b_2<FileCacheInfo> emitter, ProxyConfig source, v_2 url) {
    super(upstream);
    this.emitter = emitter;
    this.source = source;
    try {
      this.resource = FileCacheInfo.open(source, url);
      // Only emits at open when stored metadata already gives a content type or a positive length.
      if (resource.getContentType() != null || resource.getContentLength() > 0) {
        emitter.onNext(resource);
      }
    } catch (IOException e) {
      // An open or metadata parse failure goes to subscribers instead of being thrown.
      emitter.onError(e);
    }
  }

  public static RangeCacheSource create(ProxyConfig source, v_2 url) {
    io.a.n.b_2<FileCacheInfo> emitter = io.a.n.b_2.a();
    return new RangeCacheSource(observableEmitter -> bindEmitter(emitter, observableEmitter), emitter, source, url);
  }

  private static void bindEmitter(io.a.n.b_2<FileCacheInfo> subject, final ac emitter) throws Exception {
    subject.e(new ah<FileCacheInfo>() {
      @Override
      public void onNext(FileCacheInfo value) {
        emit(value);
      }

      @Override
      public void b(io.a.c.c_2 d) {
        emitter.a(d);
      }

      public void emit(FileCacheInfo t) {
        emitter.a(t);
      }

      @Override
      public void onError(Throwable e) {
        emitter.a(e);
      }

      @Override
      public void onComplete() {
        emitter.a();
      }
    });
  }

  public ab<? extends CacheInfo> requireRange(final long start, final long end) {
    if (emitter.S()) {
      throw new IllegalStateException("this resource has been released");
    }
    if (emitter.R()) {
      throw new IllegalStateException("this resource is not available", emitter.T());
    }
    synchronized (resource) {
      final boolean rangeAlreadyCached;
      // A negative end means the whole resource, which counts as cached only once complete.
      if (end >= 0) {
        // Bytes covered by the in-flight download count as cached, so no duplicate request is made
        // for them.
        rangeAlreadyCached = Math.max(resource.getCachedLength(), pendingRange.end) >= end;
      } else {
        rangeAlreadyCached = resource.isComplete();
      }
      if (!rangeAlreadyCached) {
        updateRequest(start, end);
      }
    }
    // Bounded requests let an item through only after an earlier item has shown at least end bytes
    // cached.
    return end < 0 ? this : g(new r<CacheInfo>() {
      boolean reached = false;

      @Override
      public boolean a(CacheInfo source) {
        if (reached) {
          return true;
        }
        if (source.getCachedLength() >= end) {
          reached = true;
        }
        return false;
      }
    });
  }

  private void updateRequest(long start, long end) {
    // Widens the pending request: start only moves down, end moves up, and a negative end makes it
    // open-ended.
    if (start >= 0 && start < requestedRange.start) {
      requestedRange.start = start;
    }
    if (end > requestedRange.end || end < 0) {
      requestedRange.end = end;
    }
    startDownload();
  }

  private boolean startDownload() {
    if (resource.isComplete()) {
      return false; // cache hit
    }
    // Only one download runs at a time; a nonzero pending range means one is in flight.
    if (pendingRange.start == 0 && pendingRange.end == 0) {
      // Always resumes from the cached length, not the requested start. With 4000 bytes cached and
      // end 10000, the request asks from 4000 to 10000.
      long start = resource.getCachedLength();
      long end = requestedRange.end;
      if (end >= 0 && end <= start) {
        requestedRange.set(0, 0);
        return false; // cache hit
      }
      af request = new af.a_2()
          .a("Range", RangeHeaders.buildRangeHeader(start, end))
          .a(resource.url)
          .d();

      // Cleared before the call so requests arriving during the download accumulate afresh.
      requestedRange.set(0, 0);
      pendingRange.set(start, end);
      downloading = true;
      source.getClient().a(request).a(new okhttp3.f_2() {
        @Override
        public void a(okhttp3.e_2 call, IOException e) {
          pendingRange.set(0, 0);
          requestedRange.set(0, 0);
          emitter.onError(e);
          downloading = false;
        }

        @Override
        public void a(okhttp3.e_2 call, okhttp3.ah response) throws IOException {
          // Metadata is taken from the first response that arrives while no content type is known.
          if (resource.contentType == null) {
            resource.completeLength = RangeHeaders.getTotalLength(response.g());
            resource.contentType = RangeHeaders.getContentType(response.g());
            resource.writeMeta();
            emitter.onNext(resource);
          }
          if (response.h() != null && response.h().b() != 0) {
            y source = response.h().c();
            x sink = p.c(resource.contentFile);
            d.c_2 okBuffer = new d.c_2();
            // Reads up to 102400 bytes per pass and flushes before notifying, so subscribers see
            // the file grow.
            while (source.a(okBuffer, 100 * 1024) > 0) {
              sink.a_(okBuffer, okBuffer.b());
              sink.flush();
              emitter.onNext(resource);
              okBuffer.y();
            }
            source.close();
            sink.close();
            // For an open-ended fetch, the bytes written become the complete length.
            if (end < 0) {
              resource.completeLength = resource.getCachedLength();
              resource.writeMeta();
            }
          }
          pendingRange.set(0, 0);

          // continue with any range requested while this download was running
          if (!startDownload()) {
            downloading = false;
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
    if (!emitter.R() && !emitter.S()) {
      emitter.onComplete();
    }
  }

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

  private static class FileCacheInfo implements com.garvolia.common.android.cache.CacheInfo {
    private v_2 url;
    private String contentType;
    private File contentFile;
    private File metaFile;
    private long completeLength;

    public static FileCacheInfo open(ProxyConfig source, v_2 url) throws IOException {
      FileCacheInfo cacheInfo = new FileCacheInfo();
      cacheInfo.url = url;
      cacheInfo.contentFile = source.getCache().getDataFile(url);
      cacheInfo.metaFile = source.getCache().getMetadataFile(url);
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
      // -1 when no data file is set.
      return contentFile == null ? -1 : contentFile.length();
    }

    @Override
    public File getFile() {
      return contentFile;
    }

    public boolean isComplete() {
      // Needs a nonzero cached length, so an empty file never counts as complete.
      return completeLength == getCachedLength() && getCachedLength() > 0;
    }

    private void readMeta() throws IOException {
      // An empty metadata file means unknown length (-1) and no content type.
      if (metaFile.length() > 0) {
        d.e_2 source = p.a(p.a(metaFile));
        try {
          JSONObject json = new JSONObject(source.a(Charset.defaultCharset()));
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
      d.d_2 sink = p.a(p.b(metaFile));
      try {
        JSONObject json = new JSONObject();
        json.put("contentType", contentType);
        json.put("completeLength", completeLength);
        sink.d(json.toString().getBytes(Charset.defaultCharset()));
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
