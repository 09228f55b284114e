/*
 * Adapts the LongLinkClient interface onto a single LongLinkCore built from the constructor's
 * options. Every call, including start, stop, release and send, is forwarded unchanged, so
 * connection state, listeners and scheduling all live in the core.
 */
package com.weltelor.longlink.api;

import com.weltelor.longlink.api.handler.MessageHandler;
import com.weltelor.longlink.api.options.ConnectOptions;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import protocol.Packet;

public class LongLinkClientImpl implements LongLinkClient {

    /**
     * Created once per client and shared by every forwarded call.
     */
    private LongLinkCore core;

    public LongLinkClientImpl(ConnectOptions options) {
        core = new LongLinkCore(options);
    }

    @Override
    public void start() {
        core.start();
    }

    @Override
    public void stop() {
        core.stop();
    }

    @Override
    public void release() {
        core.release();
    }

    @Override
    public void setPushListener(Packet pushListener) {
        core.setPushListener(pushListener);
    }

    @Override
    public boolean send(byte[] frame) {
        // Returns the core's result as is, and adds no queuing or retry of its own.
        return core.send(frame);
    }

    @Override
    public void setMessageListener(MessageHandler msgHandler) {
        core.setMessageListener(msgHandler);
    }

    @Override
    public void schedule(long duration, HeartbeatCallback cb) {
        core.schedule(duration, cb);
    }

    @Override
    public void setOptions(ConnectOptions options) {
        core.setOptions(options);
    }

    @Override
    public void setConnectionListener(StateListener listener) {
        core.setConnectionListener(listener);
    }

}
