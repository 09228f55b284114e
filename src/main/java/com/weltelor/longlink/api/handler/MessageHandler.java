/*
 * Contract for a message handler: it names its payload class and type URL, unpacks a raw Msg, then
 * handles the result with a HeartbeatCallback.
 */
package com.weltelor.longlink.api.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import com.weltelor.longlink.core.msg.LongLinkMessage;

public interface MessageHandler<T> {
    Class<T> getMessageType();

    public Message unpack(LongLinkMessage.Msg msg) throws InvalidProtocolBufferException;

    String getLongLinkMessageType();

    void handle( Message message, HeartbeatCallback handler);
}
