/*
 * Base handler that unpacks a message's payload into the class named by getMessageType; a payload
 * of another type throws InvalidProtocolBufferException.
 */
package com.weltelor.longlink.api.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.weltelor.longlink.core.msg.LongLinkMessage;

public abstract class AbstractMessageHandler<T extends Message> implements MessageHandler<T> {
    @Override
    public Message unpack(LongLinkMessage.Msg msg) throws InvalidProtocolBufferException {
        return msg.getData().unpack(getMessageType());
    }
}
