/*
 * Represents a protobuf message with five fields (sender, receiver, send time, body and message
 * type) and converts it to and from the wire format. Reading goes through MessageDataParser, which
 * calls the stream constructor. That loop fills fields by tag and keeps unrecognised tags as
 * unknown fields. The three string fields share volatile slots that hold either a String or a
 * UTF-8 ByteString, and the getters, writeTo and getSerializedSize swap each slot to whichever
 * form they need. Serialized size and hash code are computed once and cached in inherited fields,
 * and builders come from toBuilder on the default instance.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class MessageData extends GeneratedMessageV3 implements
PacketOrBuilder {
    /**
     * Shared empty message with all strings empty and both numbers 0; toBuilder and newBuilder
     * start from it.
     */
    private static final MessageData DEFAULT_INSTANCE;
    static final Parser<MessageData> PARSER;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Each string slot holds either a String or a ByteString; volatile so a swap made by one
     * thread's getter is visible to others.
     */
    volatile Object sender_;
    volatile Object receiver_;
    long sendTime_;
    volatile Object body_;
    int msgType_;

    static {
        PARSER = new MessageDataParser();
        DEFAULT_INSTANCE = new MessageData();
    }

    /**
     * Unlike the private constructor, this one does not assign the string slots, so they stay null
     * until set.
     */
    MessageData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        memoizedIsInitialized = -1;
    }

    private MessageData() {
        memoizedIsInitialized = -1;
        sender_ = "";
        receiver_ = "";
        sendTime_ = 0L;
        body_ = "";
        msgType_ = 0;
    }

    /**
     * Reads one message until tag 0 (end of input) or an end-group tag, and a field that appears
     * twice keeps its last value. A null extension registry is rejected before anything is read.
     */
    MessageData(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is (field number << 3) | wire type: 10 is field 1 length-delimited, 18
                // field 2, 24 field 3 varint, 34 field 4 and 40 field 5 varint.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognised tags are copied into unknownFields so they survive
                        // re-serialization; false signals an end-group tag, which ends this
                        // message.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Bytes that are not valid UTF-8 make this throw
                        // InvalidProtocolBufferException.
                        sender_ = input.readStringRequireUtf8();
                        break;
                    }
                    case 18: {
                        receiver_ = input.readStringRequireUtf8();
                        break;
                    }
                    case 24: {

                        sendTime_ = input.readInt64();
                        break;
                    }
                    case 34: {
                        body_ = input.readStringRequireUtf8();
                        break;
                    }
                    case 40: {

                        msgType_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so a caller can recover the fields read before
            // the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so the constructor only throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message carries the unknown
            // fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Starts from an empty builder and copies the prototype's values into it.
     */
    public static MessageDataBuilder newBuilder(MessageData prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFromMessage(prototype);
    }

    public static MessageData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MessageData> parser() {
        return PARSER;
    }

    @Override
    protected final FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.notifyV2Accessors.ensureFieldAccessorsInitialized(MessageData.class, MessageDataBuilder.class);
    }

    /**
     * Encodes a String value to UTF-8 once and stores the bytes back, so repeated writes don't
     * re-encode; getSender decodes it back when next called.
     */
    private ByteString getSenderBytes() {
        Object ref = sender_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            sender_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    private ByteString getReceiverBytes() {
        Object ref = receiver_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            receiver_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    private ByteString getBodyBytes() {
        Object ref = body_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            body_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * No field is required, so the first call stores 1 and every later call returns the cached
     * true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in number order and skips any at its default (empty string or 0), so the
     * default instance writes only its unknown fields. Checking the byte form first also leaves
     * each string slot holding a ByteString for writeString.
     */
    @Override
    public final void writeTo(CodedOutputStream output)
            throws IOException {
        if (!getSenderBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, sender_);
        }
        if (!getReceiverBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, receiver_);
        }
        if (sendTime_ != 0L) {
            output.writeInt64(3, sendTime_);
        }
        if (!getBodyBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, body_);
        }
        if (msgType_ != 0) {
            output.writeInt32(5, msgType_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSize starts at -1; once computed, the size is reused, which assumes the message
        // does not change after the first call.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getSenderBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, sender_);
        }
        if (!getReceiverBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, receiver_);
        }
        if (sendTime_ != 0L) {
            // For example, sendTime_ = 1 costs 2 bytes (one tag byte plus one varint byte), while
            // any negative time costs 11 because a negative int64 takes a 10-byte varint.
            size += CodedOutputStream
                    .computeInt64Size(3, sendTime_);
        }
        if (!getBodyBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, body_);
        }
        if (msgType_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, msgType_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects that are not MessageData go to the superclass comparison.
        if (!(obj instanceof MessageData)) {
            return super.equals(obj);
        }
        MessageData other = (MessageData) obj;

        // Compares decoded Strings, so a slot held as a ByteString in one message and as a String
        // in the other still compares equal.
        return ((((getSender()
                .equals(other.getSender())) && getReceiver()
                .equals(other.getReceiver())) && (getSendTime()
                == other.getSendTime())) && getBody()
                .equals(other.getBody())) && (getMsgType()
                == other.getMsgType())
                && unknownFields.equals(other.unknownFields);
    }

    @Override
    public final int hashCode() {
        // 0 means not yet computed, so a hash that happens to come out as 0 is recomputed on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Each field mixes in its field number and then its value, so the same value in a
        // different field changes the hash differently.
        hash = (19 * hash) + ProtoDescriptors.notifyV2Descriptor.hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getSender().hashCode();
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getReceiver().hashCode();
        hash = (37 * hash) + 3;
        hash = (53 * hash) + Internal.hashLong(
                getSendTime());
        hash = (37 * hash) + 4;
        hash = (53 * hash) + getBody().hashCode();
        hash = (37 * hash) + 5;
        hash = (53 * hash) + getMsgType();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public final MessageDataBuilder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final MessageDataBuilder toBuilder() {
        // The default instance has nothing to copy, so it gets a fresh builder; any other message
        // is merged into one.
        return this == DEFAULT_INSTANCE ? new MessageDataBuilder((byte) 0) : new MessageDataBuilder((byte) 0).mergeFromMessage(this);
    }

    @Override
    protected final MessageDataBuilder newBuilderForType(BuilderParent parent) {
        MessageDataBuilder builder = new MessageDataBuilder(parent, (byte) 0);
        return builder;
    }

    @Override
    public final MessageData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Parser<MessageData> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Decodes a ByteString slot once and caches the String; writeTo and getSerializedSize may turn
     * it back into bytes later.
     */
    public final String getSender() {
        Object ref = sender_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            sender_ = s;
            return s;
        }
    }

    public final String getReceiver() {
        Object ref = receiver_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            receiver_ = s;
            return s;
        }
    }

    public final long getSendTime() {
        return sendTime_;
    }

    public final String getBody() {
        Object ref = body_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            body_ = s;
            return s;
        }
    }

    public final int getMsgType() {
        return msgType_;
    }
}
