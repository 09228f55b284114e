package com.weltelor.longlink.api;

import com.weltelor.longlink.api.handler.MessageHandler;
import com.weltelor.longlink.api.options.ConnectOptions;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import protocol.Packet;

/**
 * 提供外部调用的长连接客户端
 * 可以控制连接的开启和关闭
 */
public interface LongLinkClient {

    /**
     * LongLinkClientImpl forwards each of these calls unchanged to its LongLinkCore.
     */
    void start();

    void schedule(long duration, HeartbeatCallback cb);

    void setOptions(ConnectOptions options);

    void setMessageListener(MessageHandler msgHandler);

    void setConnectionListener(StateListener listener);

    void setPushListener(Packet pushListener);

    /**
     * Sends one frame, such as HeartbeatCallback.encode(); false when the link is not connected.
     */
    boolean send(byte[] frame);

    void stop();

    void release();

}
