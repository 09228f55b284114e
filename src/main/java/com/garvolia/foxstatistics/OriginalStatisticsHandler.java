/*
 * Runs one background looper thread whose self-rescheduling timer messages drive the uploads of
 * normal and at-once events, battery info refreshes and the periodic saving of the gseq counter.
 * The static initializer starts the thread and queues the first three timers. Each handled timer
 * message queues itself again through sendUniqueDelayMsg, so at most one copy of each stays
 * pending. A post-failure message removes the upload timers and runs network detection, and a
 * retry message re-arms them. commit runs other work on the same thread, so that work is
 * serialized with the uploads.
 */
package com.garvolia.foxstatistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvolia.foxstatistics.upload.OriginalUploader;
import com.garvolia.foxstatistics.utils.PrintUtil;
import com.garvolia.foxstatistics.utils.SharedPreferencesUtil;

/**
 * 记录统计的Handler（统计指针、发送统计时间控制）
 */

public class OriginalStatisticsHandler {
    private static final String TAG = OriginalStatisticsHandler.class.getName();

    private OriginalStatisticsHandler() {
    }

    public static OriginalStatisticsHandler getInstance() {
        return StatisticsHandlerHolder.INSTANCE;
    }

    private static class StatisticsHandlerHolder {
        private static OriginalStatisticsHandler INSTANCE = new OriginalStatisticsHandler();
    }

    /**
     * Created and started during class loading. It is static, so all callers of the singleton
     * share it.
     */
    private static HandlerThread handlerThread = new HandlerThread("StatisticsThread", Process.THREAD_PRIORITY_BACKGROUND);

    // 运行在统计线程上的Handler
    private static Handler handler;

    /**
     * Delays are in milliseconds: normal uploads run every 5 s and at-once uploads every 1 s.
     */
    private static final long NORMAL_DELAY = 5 * 1000;
    private static final long ATONCE_DELAY = 1000;

    private static final int MSG_SEND_NORMAL_EVENT_SIGNAL = 0;
    private static final int MSG_SEND_AT_ONCE_EVENTS_SIGNAL = 2;
    private static final int MSG_POST_FAILED_SIGNAL = -1;
    private static final int MSG_RETRY_SIGNAL = 4;
    private static final int MSG_SYNC_GSEQ_SIGNAL = 8;
    private static final long SYNC_GSEQ_DELAY = 500;


    static {
        // Must start before getLooper on the next line, because a HandlerThread that is not alive
        // returns a null looper.
        handlerThread.start();

        handler = new TimerHandler(handlerThread.getLooper());

        // 初始上传点
        handler.sendEmptyMessageDelayed(MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
        // The first timers fire in this order: gseq sync at 0.5 s, at-once upload at 1 s, then
        // normal upload at 5 s.
        handler.sendEmptyMessageDelayed(MSG_SEND_AT_ONCE_EVENTS_SIGNAL, ATONCE_DELAY);
        handler.sendEmptyMessageDelayed(MSG_SYNC_GSEQ_SIGNAL, SYNC_GSEQ_DELAY);
    }

    private static class TimerHandler extends Handler {
        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_NORMAL_EVENT_SIGNAL:
                    OriginalUploader.clearDoneFuture();
                    OriginalUploader.uploadNormalEvents(50);
                    // 队列中没有该信号时才重新发送一个
                    getInstance().sendUniqueDelayMsg(MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
                    // The battery refresh rides on the 5 s normal-upload cycle rather than having
                    // its own timer.
                    DefaultEnvironment.getInstance(Statistics.getApplicationContext()).updateBatteryInfo();
                    break;
                case MSG_SEND_AT_ONCE_EVENTS_SIGNAL:
                    OriginalUploader.uploadAtOnceEvents(50);
                    getInstance().sendUniqueDelayMsg(MSG_SEND_AT_ONCE_EVENTS_SIGNAL, ATONCE_DELAY);
                    break;
                case MSG_POST_FAILED_SIGNAL:
                    // This case does not queue the upload signals again, so uploads pause until
                    // MSG_RETRY_SIGNAL re-arms them.
                    OriginalUploader.netWorkDetect();
                    break;
                case MSG_RETRY_SIGNAL:
                    // Clears any leftover upload or failure signals before re-arming both timers
                    // with their normal delays.
                    getInstance().removePostMsgs();
                    getInstance().sendUniqueDelayMsg(MSG_SEND_NORMAL_EVENT_SIGNAL, NORMAL_DELAY);
                    getInstance().sendUniqueDelayMsg(MSG_SEND_AT_ONCE_EVENTS_SIGNAL, ATONCE_DELAY);
                    break;
                case MSG_SYNC_GSEQ_SIGNAL:
                    // Saves the in-memory gseq every 500 ms, so at most about half a second of
                    // increments goes unsaved.
                    SharedPreferencesUtil.saveGseq(Statistics.gseq.get());
                    getInstance().sendUniqueDelayMsg(MSG_SYNC_GSEQ_SIGNAL, SYNC_GSEQ_DELAY);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 执行Future Runnable
     */
    public void commit(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The exception is caught so a failing task cannot escape into the looper and stop
                // every timer that shares the thread.
                try {
                    runnable.run();
                } catch (Exception e) {
                    PrintUtil.printlnException(e);
                }
            }
        });
    }

    void sendMessage(Message msg) {
        if (msg == null) return;
        handler.sendMessage(msg);
    }

    private void sendMessageDelayed(Message msg, long delay) {
        if (msg == null) return;
        // Only one failure signal may be pending. For example, calling sendPostFailMsg(3000) with
        // none queued removes the pending upload signals, and the failure fires after 3 s. A
        // second call made before then is dropped, and the first delay still applies.
        if (msg.what == MSG_POST_FAILED_SIGNAL) {
            if (handler.hasMessages(MSG_POST_FAILED_SIGNAL))
                //　还有失败信号未处理
                return;
            else
                //　失败信号优先级最高，需移除普通信号、立即发送信号和失败信号
                removePostMsgs();
        }
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * 发送上传失败信号
     */
    public void sendPostFailMsg(long delay) {
        Message msg = Message.obtain();
        msg.what = MSG_POST_FAILED_SIGNAL;
        sendMessageDelayed(msg, delay);
    }

    /**
     * 重新安排上传信号
     */
    public void sendRetryMsg() {
        Message msg = Message.obtain();
        msg.what = MSG_RETRY_SIGNAL;
        sendMessage(msg);
    }

    public Handler getHandler() {
        return handler;
    }

    // 删除普通信号、立即发送信号和失败信号
    private void removePostMsgs() {
        handler.removeMessages(MSG_SEND_NORMAL_EVENT_SIGNAL);
        handler.removeMessages(MSG_SEND_AT_ONCE_EVENTS_SIGNAL);
        handler.removeMessages(MSG_POST_FAILED_SIGNAL);
    }

    // 保证队列内只有一条消息
    private void sendUniqueDelayMsg(int what, long delay) {
        // If a signal of this type is already queued, the new request is dropped and the existing
        // signal keeps its original due time.
        if (!handler.hasMessages(what))
            handler.sendEmptyMessageDelayed(what, delay);
    }
}
