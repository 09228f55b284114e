package com.garvolia.common.android.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * One download of a url into a file, run by a DownloadManager worker through execute(). A paused
 * task keeps the bytes it has and goes on from there with a Range request when it runs again;
 * a stopped task (dispatch) deletes them. The outcome is reported by onFinished(): the file, or
 * the failure message and error, or the cancel. The callbacks run on the worker thread.
 */
public class DownloadTask {

    private final String url;
    private final String path;
    private int bufferSize = 8 * 1024;
    private long progressInterval = DownloadConstants.PROGRESS_INTERVAL;

    private Action1<DownloadTask> onStart;
    private Action2<DownloadTask, String> onFail;
    private Action2<DownloadTask, Integer> onProgress;
    private Action1<DownloadTask> onCancel;
    private Action2<DownloadTask, Boolean> onPauseChanged;
    private Action2<DownloadTask, File> onFileComplete;
    private Action2<DownloadTask, Throwable> onError;

    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile boolean running;
    private volatile boolean cancelReported;
    private File completedFile;
    private Throwable error;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public DownloadTask setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public DownloadTask setProgressInterval(long progressInterval) {
        this.progressInterval = progressInterval;
        return this;
    }

    public DownloadTask setOnStart(Action1<DownloadTask> onStart) {
        this.onStart = onStart;
        return this;
    }

    public DownloadTask setOnFail(Action2<DownloadTask, String> onFail) {
        this.onFail = onFail;
        return this;
    }

    public DownloadTask setOnProgress(Action2<DownloadTask, Integer> onProgress) {
        this.onProgress = onProgress;
        return this;
    }

    public DownloadTask setOnCancel(Action1<DownloadTask> onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public DownloadTask setOnPauseChanged(Action2<DownloadTask, Boolean> onPauseChanged) {
        this.onPauseChanged = onPauseChanged;
        return this;
    }

    public DownloadTask setOnFileComplete(Action2<DownloadTask, File> onFileComplete) {
        this.onFileComplete = onFileComplete;
        return this;
    }

    public DownloadTask setOnError(Action2<DownloadTask, Throwable> onError) {
        this.onError = onError;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Downloads on the calling thread, retrying a failed transfer up to MAX_RETRY times. Returns
     * early, keeping the partial file, when the task is paused or stopped meanwhile.
     */
    public void execute() throws IOException {
        if (paused || cancelled) {
            return;
        }
        running = true;
        try {
            if (onStart != null) {
                onStart.call(this);
            }
            IOException last = null;
            for (int attempt = 0; attempt < DownloadConstants.MAX_RETRY; attempt++) {
                try {
                    transfer();
                    return;
                } catch (IOException e) {
                    if (paused || cancelled) {
                        return;
                    }
                    last = e;
                }
            }
            throw last;
        } finally {
            running = false;
        }
    }

    private void transfer() throws IOException {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = target.exists() ? target.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(DownloadConstants.CONNECT_TIMEOUT);
        connection.setReadTimeout(DownloadConstants.READ_TIMEOUT);
        if (existing > 0) {
            connection.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == 416 && existing > 0) {
                // the file already holds every byte
                completedFile = target;
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("Unexpected HTTP code " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                existing = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : existing + length;
            long done = existing;
            long lastProgressAt = 0;
            byte[] buffer = new byte[bufferSize];
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(target, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (paused || cancelled) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    if (total > 0 && onProgress != null && now - lastProgressAt >= progressInterval) {
                        lastProgressAt = now;
                        onProgress.call(this, (int) (done * DownloadConstants.PROGRESS_MAX / total));
                    }
                }
            }
            if (total > 0 && done < total) {
                throw new InterruptedIOException("connection closed at " + done + " of " + total + " bytes");
            }
            if (onProgress != null) {
                onProgress.call(this, DownloadConstants.PROGRESS_MAX);
            }
            completedFile = target;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Keeps the error of a failed execute() for onFinished().
     */
    public void handleError(Throwable e) {
        error = e;
    }

    /**
     * Reports the outcome once the task has left the worker for good.
     */
    public void onFinished() {
        if (cancelled) {
            reportCancel();
        } else if (error != null) {
            if (onFail != null) {
                onFail.call(this, error.getMessage());
            }
            if (onError != null) {
                onError.call(this, error);
            }
        } else if (completedFile != null) {
            if (onFileComplete != null) {
                onFileComplete.call(this, completedFile);
            }
        }
    }

    /**
     * Stops the task for good and deletes what it downloaded. A running task stops at its next
     * read and reports the cancel from onFinished(); an idle one reports it here.
     */
    public void cancel() {
        cancelled = true;
        new File(path).delete();
        if (!running) {
            reportCancel();
        }
    }

    private synchronized void reportCancel() {
        if (!cancelReported) {
            cancelReported = true;
            if (onCancel != null) {
                onCancel.call(this);
            }
        }
    }

    public void pause() {
        if (!paused && !cancelled) {
            paused = true;
            if (onPauseChanged != null) {
                onPauseChanged.call(this, true);
            }
        }
    }

    public void markResumed() {
        if (paused) {
            paused = false;
            if (onPauseChanged != null) {
                onPauseChanged.call(this, false);
            }
        }
    }
}
