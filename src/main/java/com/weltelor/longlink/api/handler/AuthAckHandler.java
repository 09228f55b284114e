/*
 * Handles the authentication acknowledgement: the unpacked AuthAck's result code picks one of two
 * callbacks given at construction. Both get the same HeartbeatCallback that was passed to handle.
 */
package com.weltelor.longlink.api.handler;

import com.google.protobuf.Message;
import com.weltelor.longlink.api.util.AuthAckConstants;
import com.weltelor.longlink.core.callback.HeartbeatCallback;
import com.weltelor.longlink.core.msg.LongLinkMessage;

import func.callback.ResultCallback;

public class AuthAckHandler extends AbstractMessageHandler {

    private ResultCallback<HeartbeatCallback> onSuccess;
    private ResultCallback<HeartbeatCallback> onFailure;


    public AuthAckHandler(ResultCallback<HeartbeatCallback> onSuccess,
                          ResultCallback<HeartbeatCallback> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public Class getMessageType() {
        return LongLinkMessage.AuthAck.class;
    }

    @Override
    public void handle( Message message, HeartbeatCallback handler) {
        LongLinkMessage.AuthAck ack = (LongLinkMessage.AuthAck) message;
        // Only AUTH_SUCC counts as success; every other code, including unknown ones, goes to
        // onFailure.
        if (ack.getCode() == LongLinkMessage.AuthResCode.AUTH_SUCC) {
            onSuccess.call(handler);
        } else {
            onFailure.call(handler);
        }
    }

    @Override
    public String getLongLinkMessageType() {
        // This type URL is what routes an incoming message to this handler.
        return AuthAckConstants.AUTH_ACK_TYPE_URL;
    }

}
