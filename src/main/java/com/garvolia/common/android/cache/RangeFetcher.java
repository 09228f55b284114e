package com.garvolia.common.android.cache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class RangeFetcher {
    // cache of sources per url
    private final RangeCache responseCache;
    /**
     * Each scheduler has one thread, so its tasks run one at a time in submission order.
     */
    private final Scheduler workerScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private final Scheduler observeScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private final ProxyConfig config;

    public RangeFetcher(ProxyConfig config) {
        this.config = config;
        responseCache = new RangeCache();
    }

    /**
     * @param url the request url
     * @param start starting position, inclusive
     * @param end ending position, inclusive
     * @return RangeResponse containing response data
     */
    public Observable<RangeResponse> getRange(HttpUrl url, long start, long end) {
        // start and end are -1 when the proxy request had no Range header.
        return Observable.create((ObservableOnSubscribe<RangeResponse>) emitter -> fetchRange(url, start, end, emitter))
                .observeOn(observeScheduler);
    }

    private void fetchRange(HttpUrl url, long start, long end, ObservableEmitter<RangeResponse> emitter) throws Exception {
        // All requests for the same url share one source, which the cache creates on first use.
        RangeCacheSource source = responseCache.get(url);

        // notify source we need the range and add observer for fetched data
        emitter.setDisposable(source.requireRange(start, end)
                .subscribeOn(workerScheduler)
                .observeOn(workerScheduler)
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    // Created at most once per request, once the total length is known; later info
                    // updates only wake readers.
                    CachedRange range;
                    private void handleInfo(CacheInfo info) {
                        if (range == null) {
                            // Built and emitted once the total length is known, with or without
                            // network: offline, what is cached is served and a read of a missing
                            // byte times out. Info with a zero or unknown length waits for a later
                            // one.
                            if (info.getContentLength() > 0) {
                                range = new CachedRange(info, start, end);
                                // emit the range to the subscriber
                                emitter.onNext(range);
                                // signal any reading threads that new data is available
                                range.signalReaders();
                            }
                        } else {
                            // signal to read more data
                            range.signalReaders();
                        }
                    }

                    @Override
                    public void onNext(Object cacheInfo) {
                        handleInfo((CacheInfo) cacheInfo);
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Closing the body wakes readers blocked in read, so they fail at once
                        // instead of waiting for the timeout.
                        if (range != null) {
                            Util.closeQuietly(range.body);
                        }
                        // Errors reach the subscriber wrapped exactly once in ProxyException.
                        if (th instanceof ProxyException) {
                            emitter.onError(th);
                        } else {
                            emitter.onError(new ProxyException(th));
                        }
                    }

                    @Override
                    public void onComplete() {
                        emitter.onComplete();
                    }
                }));
    }

    public static class ProxyException extends RuntimeException {
        ProxyException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * A position..limit view of a cache file that may still be written; reads block until the
     * bytes arrive.
     */
    static class CachedRange implements RangeResponse {
        private final CacheInfo info;
        private final long position;
        private final long limit;
        private CacheSource body;

        public CachedRange(CacheInfo info, long position, long limit) {
            this.info = info;
            this.position = position;
            this.limit = limit;
            this.body = new CacheSource();
        }

        @Override
        public String getContentType() {
            return info.getContentType();
        }

        @Override
        public long getPosition() {
            // A negative, unspecified position starts at 0.
            return position <= 0 ? 0 : position;
        }

        @Override
        public long getLimit() {
            if (info.getContentLength() > 0) {
                // With a total of 5000, limit -1 or 9000 gives 4999 and limit 1999 gives 1999.
                return ( limit < 0 ? info.getContentLength()-1 : Math.min(limit, info.getContentLength()-1));
            } if (info.getContentLength() == 0) {
                return 0;
            } else {
                // With the length unknown, the requested limit is kept, but never below 0.
                return Math.max(0, limit);
            }
        }

        @Override
        public long getContentLength() {
            if (info.getContentLength() > 0) {
                // For example, position 1000 and limit 4999 give 4000 bytes.
                return getLimit() - getPosition() + 1;
            } else if(info.getContentLength() == 0){
                return 0;
            } else{
                return -1;
            }
        }

        @Override
        public long getTotalLength() {
            return info.getContentLength();
        }

        @Override
        public Source getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "CacheRange{" +
                    ", position()=" + getPosition() +
                    ", limit()=" + getLimit() +
                    ", contentType()=" + getContentType() +
                    ", contentLength()=" + getContentLength() +
                    '}';
        }

        // wake up any readers waiting for new data
        void signalReaders() {
            // Readers wait on body.buffer, so notifying that monitor wakes them.
            synchronized (body.buffer) {
                body.buffer.notifyAll();
            }
        }

        class CacheSource implements Source {
            private final Timeout timeout = new Timeout();
            /**
             * A 100 KiB copy buffer. It is also the monitor that readers wait on and that
             * signalReaders and close notify.
             */
            private final byte[] buffer = new byte[1024 * 100];

            private RandomAccessFile file;
            private long readPosition;
            private boolean closed;

            CacheSource() {
               // Each wait for cache data gives up after 10 seconds with an
               // InterruptedIOException.
               timeout.timeout(10L, TimeUnit.SECONDS);
            }

            /**
             * Reads the bytes between position and limit from the cache file, waiting for
             * data that has not been written to the file yet.
             *
             * @param sink           to read to
             * @param byteCount maximum number of bytes to read
             * @return number of bytes read, or -1 when the range is exhausted
             * @throws IOException when the source is closed or waiting times out
             */
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // Holding buffer's monitor makes reads one at a time, and waitUntilNotified
                // releases it while waiting.
                synchronized (buffer){
                    if (sink == null) {
                        throw new IllegalArgumentException("sink == null");
                    }
                    if (byteCount < 0L) {
                        throw new IllegalArgumentException("byteCount < 0: " + byteCount);
                    }
                    // The file is opened on the first read, only once it holds data at the start
                    // position.
                    if (file == null) {
                        readPosition = getPosition();
                        // wait until the file contains data at the read position
                        while (!info.getFile().exists() || info.getFile().length() <= readPosition) {
                            if (closed) {
                                // received a close so exit now
                                throw new IOException("source is closed");
                            }
                            timeout.waitUntilNotified(buffer);
                        }
                        file = new RandomAccessFile(info.getFile(), "r");
                        file.seek(readPosition);
                    }
                    long read_finally_at = getLimit();
                    // Capped at the inclusive limit. With readPosition 4000, limit 4999 and
                    // byteCount 8192, at most 1000 bytes are read.
                    long max_read_byte = Math.min(byteCount, read_finally_at - readPosition + 1);
                    // Past the limit, -1 marks the end of the range.
                    if (max_read_byte <= 0L) {
                        return -1L;
                    }
                    int read;
                    long remaining = max_read_byte;
                    // Blocks until the whole amount is copied, so a successful call always returns
                    // max_read_byte.
                    while (remaining > 0L) {
                        if (closed) {
                            throw new IOException("source is closed");
                        }
                        read = file.read(buffer, 0, (int) Math.min((long) buffer.length, remaining));
                        if (read > 0) {
                            sink.write(buffer, 0, read);
                            remaining -= (long) read;
                            readPosition += (long) read;
                        }
                        // A short read means the writer has not caught up, so wait for a signal or
                        // the timeout.
                        if (read < buffer.length && remaining > 0) {
                            // wait for more data to be written to the file
                            timeout.waitUntilNotified(buffer);
                        }
                    }
                    return max_read_byte;
                }
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public void close() throws IOException {
                if (file != null){
                    file.close();
                }
                // closed is set under the lock, so a blocked reader sees it when it wakes.
                synchronized (buffer){
                    closed = true;
                    buffer.notifyAll();
                }
            }
        }
    }

    /**
     * Holds up to 200 url sources. Each source is subscribed once, when it is created.
     */
    class RangeCache extends BoundedCache<HttpUrl, RangeCacheSource> {

        public RangeCache() {
            super(200);
        }

        @Override
        protected RangeCacheSource create(HttpUrl key) {
            return openEntry(key);
        }

        protected RangeCacheSource openEntry(HttpUrl url) {
            RangeCacheSource source = RangeCacheSource.create(config, url);
            source.subscribe(
                    this::onResponse,
                    e -> onError(url, e)
            );
            return source;
        }

        private void onError(HttpUrl url, Throwable e) throws Exception {
            // A failed source is dropped, so the next request for this url opens a new one.
            remove(url);
        }

        private void onResponse(CacheInfo response) throws Exception {

        }

        @Override
        public boolean isActive(RangeCacheSource value) {
            return isDownloading(value);
        }

        public boolean isDownloading(RangeCacheSource source) {
            return source.isDownloading();
        }

        @Override
        protected void entryRemoved(boolean evicted, HttpUrl key, RangeCacheSource oldValue, RangeCacheSource newValue) {
            disposeEntry(evicted, key, oldValue, newValue);
        }

        protected void disposeEntry(boolean evicted, HttpUrl key, RangeCacheSource oldValue, RangeCacheSource newValue) {
            // release() runs whether or not the entry was evicted.
            oldValue.release();
        }
    }
}
