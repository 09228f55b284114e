/*
 * Wraps one LongLinkMessage.Msg as a Packet. decode parses a binary frame with protobuf's
 * parseFrom, which throws InvalidProtocolBufferException on bytes that are not a valid Msg. The
 * getters read the request id and the Any payload straight from the message, and encode serialises
 * it back.
 */
package com.weltelor.longlink.core.listener;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.weltelor.longlink.core.msg.LongLinkMessage;

/**
 * The long-link wire format: every binary frame is one LongLinkMessage.Msg.
 */
public class LongLinkProtocol {

    public static class Packet {
        private final LongLinkMessage.Msg msg;

        public Packet(LongLinkMessage.Msg msg) {
            this.msg = msg;
        }

        public static Packet decode(byte[] frame) throws InvalidProtocolBufferException {
            return new Packet(LongLinkMessage.Msg.parseFrom(frame));
        }

        public LongLinkMessage.Msg getMsg() {
            return msg;
        }

        public String getRequestId() {
            return msg.getRequestId();
        }

        public Any getData() {
            return msg.getData();
        }

        /** The payload's type URL, e.g. type.googleapis.com/connector.AuthAck. */
        public String getTypeUrl() {
            return msg.getData().getTypeUrl();
        }

        /**
         * Serialises the same message that decode parsed, so decoding these bytes again gives an
         * equal Msg.
         */
        public byte[] encode() {
            return msg.toByteArray();
        }
    }
}
