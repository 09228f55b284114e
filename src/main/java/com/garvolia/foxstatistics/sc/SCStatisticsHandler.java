/*
 * Runs statistics upload work on one background HandlerThread. Loading the class starts the thread
 * and queues the first send message to fire after 5 seconds. Each send message clears finished
 * upload records, calls SCUploader.uploadNormalEvents with 50, and queues the next send 5 seconds
 * later. A retry message drops pending send and post-failed messages and restarts that 5-second
 * send cycle. A post-failed message only triggers network detection. commit runs caller tasks on
 * the same thread, so they never overlap with the handler's message work.
 */
package com.garvolia.foxstatistics.sc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvolia.foxstatistics.utils.PrintUtil;

public class SCStatisticsHandler {
    private static final String TAG = SCStatisticsHandler.class.getName();
    /**
     * What codes: 4 is retry, 0 is periodic send and -1 is post failed. TimerHandler switches on
     * these values.
     */
    private static final int SC_MSG_RETRY_SIGNAL = 4;
    private static final int SC_MSG_SEND_SC_EVENT_SIGNAL = 0;
    private static final int SC_MSG_POST_FAILED_SIGNAL = -1;
    private static final long SC_DELAY = 5 * 1000L;

    /**
     * The one thread shared by every instance. The static block starts it, so `getLooper` returns
     * a live looper.
     */
    private static HandlerThread handlerThread = new HandlerThread("SCStatisticsThread", Process.THREAD_PRIORITY_BACKGROUND);
    private static Handler handler;

    private SCStatisticsHandler() {
    }

    private static class SCStatisticsHandlerHolder {
        private static SCStatisticsHandler INSTANCE = new SCStatisticsHandler();
    }

    public static SCStatisticsHandler getInstance() {
        return SCStatisticsHandlerHolder.INSTANCE;
    }

    static {
        // The thread is started before `getLooper` is called, so the handler is bound to a running
        // looper.
        handlerThread.start();
        handler = new TimerHandler(handlerThread.getLooper());
        handler.sendEmptyMessageDelayed(SC_MSG_SEND_SC_EVENT_SIGNAL, SC_DELAY);
    }

    /**
     * Any exception from the task is caught and logged. This keeps it from killing the shared
     * thread and stopping the send cycle.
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

    public void sendMessage(Message message) {
        if (message == null) {
            return;
        }
        handler.sendMessage(message);
    }

    private void sendMessageDelayed(Message message, long delay) {
        if (message == null) {
            return;
        }
        // At most one post-failed message is queued at a time. When a new one is accepted, the
        // pending send message is removed too. The send cycle then stops until a retry message
        // re-queues it.
        if (message.what == SC_MSG_POST_FAILED_SIGNAL) {
            if (handler.hasMessages(SC_MSG_POST_FAILED_SIGNAL)) {
                return;
            } else {
                removePostMsgs();
            }
        }
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * 发送一个 {@link #SC_MSG_POST_FAILED_SIGNAL} 类型的 Message
     *
     * @param delay 延迟时间
     */
    public void sendPostFailMsg(long delay) {
        Message message = Message.obtain();
        message.what = SC_MSG_POST_FAILED_SIGNAL;
        sendMessageDelayed(message, delay);
    }

    /**
     * 本地重试
     */
    public void sendRetryMsg() {
        Message msg = Message.obtain();
        msg.what = SC_MSG_RETRY_SIGNAL;
        sendMessage(msg);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 移除所有事件上传的 Msg
     */
    private void removePostMsgs() {
        handler.removeMessages(SC_MSG_SEND_SC_EVENT_SIGNAL);
        handler.removeMessages(SC_MSG_POST_FAILED_SIGNAL);
    }

    /**
     * 发起一个延迟 MSG ，避免重复
     *
     * @param what  msg what
     * @param delay 延迟时间
     */
    private void sendUniqueDelayMsg(int what, long delay) {
        // This check stops duplicate timers from piling up. Retry and send both re-queue the send
        // message, so without it two 5-second cycles could run together.
        if (!handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private static class TimerHandler extends Handler {
        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SC_MSG_RETRY_SIGNAL: //重试
                    //移除所有发送事件 Msg
                    SCStatisticsHandler.getInstance().removePostMsgs();
                    SCStatisticsHandler.getInstance().sendUniqueDelayMsg(SC_MSG_SEND_SC_EVENT_SIGNAL, SC_DELAY);
                    break;
                case SC_MSG_SEND_SC_EVENT_SIGNAL: //触发发送事件
                    //清理已经完成的任务记录
                    SCUploader.clearDoneFuture();
                    //发送数据
                    SCUploader.uploadNormalEvents(50);
                    //重新发起一个延迟事件的 Msg
                    SCStatisticsHandler.getInstance().sendUniqueDelayMsg(SC_MSG_SEND_SC_EVENT_SIGNAL, SC_DELAY);
                    break;
                case SC_MSG_POST_FAILED_SIGNAL: //触发网络状态刷新
                    SCUploader.netWorkDetect();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
