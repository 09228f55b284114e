/*
 * Drives the normal and at-once tables through one EventUploader whose failure and retry signals
 * go to OriginalStatisticsHandler. Both tables share that uploader's single thread, so an at-once
 * batch can wait behind a normal one, while the futures map still lets each table have one batch
 * in flight.
 */
package com.garvolia.foxstatistics.upload;

import com.garvolia.foxstatistics.OriginalStatisticsHandler;
import com.garvolia.foxstatistics.cache.SQLiteCacheHelper;

/**
 * The normal and at-once pipelines, driven by OriginalStatisticsHandler.
 */
public class OriginalUploader {

    private static final EventUploader uploader = new EventUploader(new EventUploader.Signals() {
        @Override
        public void sendPostFailMsg(long delay) {
            OriginalStatisticsHandler.getInstance().sendPostFailMsg(delay);
        }

        @Override
        public void sendRetryMsg() {
            OriginalStatisticsHandler.getInstance().sendRetryMsg();
        }
    });

    public static void clearDoneFuture() {
        uploader.clearDoneFuture();
    }

    public static void uploadNormalEvents(int limit) {
        uploader.upload(SQLiteCacheHelper.normal(), limit);
    }

    public static void uploadAtOnceEvents(int limit) {
        uploader.upload(SQLiteCacheHelper.atOnce(), limit);
    }

    public static void netWorkDetect() {
        uploader.netWorkDetect();
    }
}
