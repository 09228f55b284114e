/*
 * Runs one background looper thread that drives periodic statistics work. The static initializer
 * starts the thread and schedules three self-repeating timers: normal-event upload, at-once-event
 * upload and saving the session gseq. On each tick the handler does its work and then re-queues
 * the same signal through sendUniqueDelayMsg, which refuses to queue a duplicate, so each timer
 * keeps a single pending message. A post-failure signal cancels both upload timers and runs a
 * network check. A retry signal clears the pending uploads and restarts both timers. Work passed
 * to commit runs on the same thread, in turn with the timer work.
 */
package com.garvolia.foxstatistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvolia.foxstatistics.session.SessionManager;
import com.garvolia.foxstatistics.upload.Uploader;
import com.garvolia.foxstatistics.utils.PrintUtil;
import com.garvolia.foxstatistics.utils.SharedPreferencesUtil;

public class StatisticsHandler {
    private static final String TAG =
            "com.garvolia.foxstatistics.StatisticsHandler";
    /**
     * Each delay is in milliseconds and serves both as the first delay after startup and as the
     * gap between later runs of the same timer.
     */
    private static final long NORMAL_DELAY = 5000;
    private static final long SYNC_GSEQ_DELAY = 500;
    private static final long ATONCE_DELAY = 1000;
    private static final int MSG_SEND_NORMAL_EVENT_SIGNAL = 0;
    private static final int MSG_SEND_AT_ONCE_EVENTS_SIGNAL = 2;
    private static final int MSG_POST_FAILED_SIGNAL = -1;
    private static final int MSG_RETRY_SIGNAL = 4;
    private static final int MSG_SYNC_GSEQ_SIGNAL = 8;
    /**
     * Every timer message and committed task runs on this single thread, one at a time.
     */
    private static HandlerThread handlerThread = new HandlerThread(
            "StatisticsThread", Process.THREAD_PRIORITY_BACKGROUND);
    private static Handler handler;

    static {
        handlerThread.start();
        handler = new TimerHandler(handlerThread.getLooper());
        // 启动定时发送任务，第一次需要延迟发送
        handler.sendEmptyMessageDelayed(MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
        handler.sendEmptyMessageDelayed(MSG_SEND_AT_ONCE_EVENTS_SIGNAL,
                ATONCE_DELAY);
        handler.sendEmptyMessageDelayed(MSG_SYNC_GSEQ_SIGNAL,
                SYNC_GSEQ_DELAY);
    }

    private StatisticsHandler() {
    }

    public static StatisticsHandler getInstance() {
        return StatisticsHandlerHolder.INSTANCE;
    }

    /**
     * The task is wrapped so that any exception it throws is logged rather than propagated out of
     * the looper thread.
     */
    public void commit(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    PrintUtil.printlnException(e);
                }
            }
        });
    }


    void sendMessage(Message message) {
        if (null == message) {
            return;
        }
        handler.sendMessage(message);
    }

    private void sendMessageDelayed(Message message, long delay) {
        if (null == message) {
            return;
        }

        // Repeated failures collapse into one pending network check. When the first failure
        // arrives, the queued upload timers are also removed so no upload runs before that check.
        if (message.what == MSG_POST_FAILED_SIGNAL) {
            if (handler.hasMessages(MSG_POST_FAILED_SIGNAL)) {
                return;
            }
            removePostMsgs();
        }

        handler.sendMessageDelayed(message, delay);
    }

    /**
     * The failure handler does not restart the upload timers; they stay stopped until a retry
     * signal is handled.
     */
    public void sendPostFailMsg(long delay) {
        Message message = Message.obtain();
        message.what = MSG_POST_FAILED_SIGNAL;
        sendMessageDelayed(message, delay);
    }

    public void sendRetryMsg() {
        Message message = Message.obtain();
        message.what = MSG_RETRY_SIGNAL;
        sendMessage(message);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The instance is created the first time getInstance runs, and the JVM's class initialization
     * makes that creation happen only once.
     */
    private static class StatisticsHandlerHolder {
        private static StatisticsHandler INSTANCE = new StatisticsHandler();
    }

    private static class TimerHandler extends Handler {
        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SEND_NORMAL_EVENT_SIGNAL: {
                    // 清理已完成的Future
                    Uploader.clearDoneFuture();
                    // 发送普通事件
                    Uploader.uploadNormalEvents(50);
                    // The message being handled has already left the queue, so a new one is
                    // normally queued here. It is skipped only if a retry already queued one.
                    StatisticsHandler.getInstance().sendUniqueDelayMsg(
                            MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
                    break;
                }
                case MSG_SEND_AT_ONCE_EVENTS_SIGNAL: {
                    Uploader.uploadAtOnceEvents(50);
                    StatisticsHandler.getInstance().sendUniqueDelayMsg(
                            MSG_SEND_AT_ONCE_EVENTS_SIGNAL, ATONCE_DELAY);
                    break;
                }

                case MSG_SYNC_GSEQ_SIGNAL: {
                    SharedPreferencesUtil.saveGseq(SessionManager.getGseq());
                    StatisticsHandler.getInstance().sendUniqueDelayMsg(
                            MSG_SYNC_GSEQ_SIGNAL, SYNC_GSEQ_DELAY);
                    break;
                }
                // Nothing is rescheduled here, which is why the upload timers stay off after a
                // failure.
                case MSG_POST_FAILED_SIGNAL: {
                    Uploader.netWorkDetect();
                    break;
                }
                case MSG_RETRY_SIGNAL: {
                    // This also drops any pending failure check, so a retry overrides a queued
                    // failure before both upload timers are re-queued.
                    StatisticsHandler.getInstance().removePostMsgs();
                    StatisticsHandler.getInstance().sendUniqueDelayMsg(
                            MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
                    StatisticsHandler.getInstance().sendUniqueDelayMsg(
                            MSG_SEND_AT_ONCE_EVENTS_SIGNAL, ATONCE_DELAY);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }

    private void removePostMsgs() {
        handler.removeMessages(MSG_SEND_NORMAL_EVENT_SIGNAL);
        handler.removeMessages(MSG_SEND_AT_ONCE_EVENTS_SIGNAL);
        handler.removeMessages(MSG_POST_FAILED_SIGNAL);
    }

    /**
     * Checking hasMessages first keeps at most one pending message per signal, so repeated calls
     * cannot speed a timer up.
     */
    private void sendUniqueDelayMsg(int signalCode, long delay) {
        if (!handler.hasMessages(signalCode)) {
            handler.sendEmptyMessageDelayed(signalCode, delay);
        }
    }
}
