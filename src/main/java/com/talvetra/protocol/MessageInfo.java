/*
 * Immutable message with sender, receiver and body strings, an int32 msgType, an int64 sendTime
 * and an optional nested UserInfo in field 6. The private constructor, reached through
 * MessageInfoParser, decodes a CodedInputStream by assigning fields by wire tag and keeping
 * unrecognised ones. writeTo and getSerializedSize encode the same fields in field-number order.
 * String fields hold either a String or a ByteString and switch representation lazily as getters
 * or encoders need it. The serialized size and hash code are memoized after the first computation,
 * and builders come from toBuilder as UserProfileBuilder instances.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class MessageInfo extends GeneratedMessageV3 implements PacketOrBuilder {
    /**
     * Shared empty instance with all strings empty, numbers zero and no extra; toBuilder and
     * newBuilderForType start from it.
     */
    private static final MessageInfo DEFAULT_INSTANCE = new MessageInfo();
    static final Parser PARSER = new MessageInfoParser();
    /**
     * -1 means not yet computed; isInitialized stores 1 on its first call.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Declared volatile because the getters and byte accessors replace the stored String or
     * ByteString when they read it.
     */
    volatile Object sender;
    volatile Object receiver;
    volatile Object body;
    int msgType;
    long sendTime;
    /**
     * Null means field 6 is absent, in which case getExtra returns UserInfo's default instance
     * instead.
     */
    UserInfo extra;

    private MessageInfo() {
        this.sender = "";
        this.receiver = "";
        this.body = "";
        this.msgType = 0;
        this.sendTime = 0L;
    }

    private MessageInfo(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    MessageInfo(GeneratedMessageV3.Builder<?> builder, byte marker) {
        this(builder);
    }

    private MessageInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry up front, before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Reads tagged fields until the end of input; unrecognised tags are kept as unknown fields.
        while (!done) {
            try {
                try {
                    // Each tag is the field number shifted left by three, with the wire type in
                    // the low three bits: 10 is field 1 length-delimited, 32 is field 4 varint, 40
                    // is field 5 varint and 50 is field 6 length-delimited. A tag of 0 marks the
                    // end of input.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // Strings are kept as raw bytes here and decoded as UTF-8 only when a
                        // getter first asks.
                        this.sender = input.readBytes();
                    } else if (tag == 18) {
                        this.receiver = input.readBytes();
                    } else if (tag == 26) {
                        this.body = input.readBytes();
                    } else if (tag == 32) {
                        this.msgType = input.readInt32();
                    } else if (tag == 40) {
                        this.sendTime = input.readInt64();
                    } else if (tag == 50) {
                        // When field 6 appears more than once, the new value is merged into the
                        // earlier one, through a builder made from it, instead of replacing it.
                        ChatMessageBuilder2 subBuilder = null;
                        if (this.extra != null) {
                            subBuilder = this.extra.toBuilder();
                        }
                        this.extra = (UserInfo) input.readMessage(UserInfo.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeChatMessage(this.extra);
                            this.extra = subBuilder.buildPartial();
                        }
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Failures carry this partially filled object as the unfinished message; plain
                    // IOExceptions are wrapped first so that callers see one exception type.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Seals the unknown fields even on failure, so the unfinished message handed to
                // the caller holds everything read so far.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    MessageInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker)
            throws InvalidProtocolBufferException {
        this(input, extensionRegistry);
    }

    /**
     * Copies the prototype's fields onto a fresh builder taken from the default instance.
     */
    public static UserProfileBuilder newBuilderFrom(MessageInfo prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeMessageInfo(prototype);
    }

    public static MessageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return PARSER;
    }

    // String fields are stored either as String or as UTF-8 bytes and converted lazily.
    private ByteString senderBytes() {
        Object ref = this.sender;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        // Encodes the String once and stores the bytes, so later encodes reuse them.
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.sender = bytes;
        return bytes;
    }

    private ByteString receiverBytes() {
        Object ref = this.receiver;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.receiver = bytes;
        return bytes;
    }

    private ByteString bodyBytes() {
        Object ref = this.body;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.body = bytes;
        return bytes;
    }

    public final String getSender() {
        Object ref = this.sender;
        if (ref instanceof String) {
            return (String) ref;
        }
        // Decodes the bytes and caches the resulting String in place of the ByteString, so later
        // calls return it directly.
        String S = ((ByteString) ref).toStringUtf8();
        this.sender = S;
        return S;
    }

    public final String getReceiver() {
        Object ref = this.receiver;
        if (ref instanceof String) {
            return (String) ref;
        }
        String S = ((ByteString) ref).toStringUtf8();
        this.receiver = S;
        return S;
    }

    public final String getBody() {
        Object ref = this.body;
        if (ref instanceof String) {
            return (String) ref;
        }
        String S = ((ByteString) ref).toStringUtf8();
        this.body = S;
        return S;
    }

    public final int getMsgType() {
        return this.msgType;
    }

    public final long getSendTime() {
        return this.sendTime;
    }

    public final boolean hasExtra() {
        return this.extra != null;
    }

    public final UserInfo getExtra() {
        // Never returns null: an absent extra reads as UserInfo's default instance.
        UserInfo userInfo = this.extra;
        return userInfo == null ? UserInfo.getDefaultInstance() : userInfo;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // senderBytes runs first so that this.sender already holds a ByteString when writeString
        // receives it. Empty strings and zero numbers are omitted, and unknown fields follow the
        // known ones.
        if (!senderBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.sender);
        }
        if (!receiverBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.receiver);
        }
        if (!bodyBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, this.body);
        }
        int i = this.msgType;
        if (i != 0) {
            output.writeInt32(4, i);
        }
        if (this.sendTime != 0L) {
            output.writeInt64(5, this.sendTime);
        }
        if (this.extra != null) {
            output.writeMessage(6, getExtra());
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        // -1 means the size has not been computed yet; since the message is immutable, one
        // computation stays valid.
        if (size != -1) {
            return size;
        }
        int fieldsSize = 0;
        if (!senderBytes().isEmpty()) {
            // For example, a sender of "ab" adds 4 bytes: one tag byte, one length byte and two
            // data bytes.
            fieldsSize = 0 + GeneratedMessageV3.computeStringSize(1, this.sender);
        }
        if (!receiverBytes().isEmpty()) {
            fieldsSize += GeneratedMessageV3.computeStringSize(2, this.receiver);
        }
        if (!bodyBytes().isEmpty()) {
            fieldsSize += GeneratedMessageV3.computeStringSize(3, this.body);
        }
        int i = this.msgType;
        if (i != 0) {
            fieldsSize += CodedOutputStream.computeInt32Size(4, i);
        }
        if (this.sendTime != 0L) {
            fieldsSize += CodedOutputStream.computeInt64Size(5, this.sendTime);
        }
        if (this.extra != null) {
            fieldsSize += CodedOutputStream.computeMessageSize(6, getExtra());
        }
        size = fieldsSize + this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MessageInfo)) {
            // Arguments that are not a MessageInfo fall back to the superclass comparison.
            return super.equals(obj);
        }
        MessageInfo other = (MessageInfo) obj;
        // Strings are compared through their getters, so a String on one side and a ByteString on
        // the other still compare equal when the text matches. Extra is compared only when both
        // sides have one, and unknown fields are checked last.
        boolean result = (((((getSender().equals(other.getSender())) && getReceiver().equals(other.getReceiver())) && getBody().equals(other.getBody())) && this.msgType == other.msgType) && (this.sendTime == other.sendTime)) && hasExtra() == other.hasExtra();
        if (hasExtra()) {
            result = result && getExtra().equals(other.getExtra());
        }
        if (result) {
            return this.unknownFields.equals(other.unknownFields);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Zero marks a hash that has not been computed yet.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        // Each field mixes in 37 times the running hash plus its field number, then 53 times that
        // plus the value's hash. Extra contributes only when set, and the unknown fields close the
        // hash with a factor of 29.
        int hash = ((((((ProtoDescriptors.forwardDescriptor.hashCode() + 779) * 37) + 1) * 53) + getSender().hashCode()) * 37) + 2;
        hash = (((((((((((hash * 53) + getReceiver().hashCode()) * 37) + 3) * 53) + getBody().hashCode()) * 37) + 4) * 53) + this.msgType) * 37) + 5;
        hash = (hash * 53) + Internal.hashLong(this.sendTime);
        hash = (hasExtra() ? (((hash * 37) + 6) * 53) + getExtra().hashCode() : hash);
        hash = (29 * hash) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        // Nothing here can fail the check, so the first call stores 1 and every call returns true.
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public final UserProfileBuilder toBuilder() {
        // The default instance gets a fresh builder without a merge.
        return this == DEFAULT_INSTANCE ? new UserProfileBuilder((byte) 0) : new UserProfileBuilder((byte) 0).mergeMessageInfo(this);
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.forwardAccessors.ensureFieldAccessorsInitialized(MessageInfo.class, UserProfileBuilder.class);
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public final Parser getParserForType() {
        return PARSER;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // Returns a builder attached to a parent builder, as used when this message is nested
        // inside another message's builder.
        return new UserProfileBuilder(parent, (byte) 0);
    }
}
