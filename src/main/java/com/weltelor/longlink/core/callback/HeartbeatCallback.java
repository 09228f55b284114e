package com.weltelor.longlink.core.callback;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.weltelor.longlink.core.msg.LongLinkMessage;

/**
 * One long-link message with its request id: what the client sends (encode() gives the frame) and
 * what a MessageHandler gets beside the unpacked message it received.
 */
public class HeartbeatCallback {

    private final String requestId;
    private final Message message;

    public HeartbeatCallback(String requestId, Message message) {
        this.requestId = requestId;
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * The binary frame: a Msg holding the request id and the message packed as Any.
     */
    public byte[] encode() {
        return LongLinkMessage.Msg.newBuilder()
                .setRequestId(requestId == null ? "" : requestId)
                .setData(Any.pack(message))
                .build()
                .toByteArray();
    }
}
