/*
 * Gives the SYS_CHECK table its own EventUploader, whose failure and retry signals go to
 * SCStatisticsHandler, so SYS_CHECK batches run on a thread apart from the other pipelines; the
 * static methods only forward to it.
 */
package com.garvolia.foxstatistics.sc;

import com.garvolia.foxstatistics.cache.SQLiteCacheHelper;
import com.garvolia.foxstatistics.upload.EventUploader;

/**
 * The SYS_CHECK pipeline, driven by SCStatisticsHandler.
 */
public class SCUploader {

    private static final EventUploader uploader = new EventUploader(new EventUploader.Signals() {
        @Override
        public void sendPostFailMsg(long delay) {
            SCStatisticsHandler.getInstance().sendPostFailMsg(delay);
        }

        @Override
        public void sendRetryMsg() {
            SCStatisticsHandler.getInstance().sendRetryMsg();
        }
    });

    public static void clearDoneFuture() {
        uploader.clearDoneFuture();
    }

    /**
     * Reads at most limit rows of the SYS_CHECK table for one batch, whatever the method name
     * says.
     */
    public static void uploadNormalEvents(int limit) {
        uploader.upload(SQLiteCacheHelper.sc(), limit);
    }

    public static void netWorkDetect() {
        uploader.netWorkDetect();
    }
}
