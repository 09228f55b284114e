package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Immutable message with fields userId (1), nickname (2), lastActive (3) and profile (4); userId
 * and nickname hold either a String or a ByteString.
 */
public final class SessionInfo extends GeneratedMessageV3 implements PacketOrBuilder {
    static final Parser PARSER = new SessionInfoParser();
    private static final SessionInfo DEFAULT_INSTANCE = new SessionInfo();
    volatile Object userId;
    volatile Object nickname;
    long lastActive;
    com.talvetra.protocol.UserInfo profile;
    /**
     * -1 means not yet computed, 1 means initialized; isInitialized caches its result here.
     */
    private byte initializedState;

    private SessionInfo() {
        this.initializedState = (byte) -1;
        this.userId = "";
        this.nickname = "";
        this.lastActive = 0L;
    }

    private SessionInfo(GeneratedMessageV3.Builder builder) {
        super(builder);
        this.initializedState = (byte) -1;
    }

    SessionInfo(GeneratedMessageV3.Builder builder, byte dummy) {
        this(builder);
    }

    /**
     * Reads tags until tag 0 or an unstored unknown field. Example: tag 34 = (4 << 3) | 2 is field
     * 4, length-delimited, and 24 = (3 << 3) | 0 is field 3, varint.
     */
    private SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before anything is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // Wire tags: (field number << 3) | wire type
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            this.userId = input.readStringRequireUtf8();
                            break;
                        case 18:
                            this.nickname = input.readStringRequireUtf8();
                            break;
                        case 24:
                            this.lastActive = input.readInt64();
                            break;
                        case 34:
                            ChatMessageBuilder2 subBuilder = null;
                            // If field 4 appears more than once, the later copy is merged onto the
                            // earlier one instead of replacing it.
                            if (this.profile != null) {
                                subBuilder = this.profile.toBuilder();
                            }
                            this.profile = (com.talvetra.protocol.UserInfo) input.readMessage(com.talvetra.protocol.UserInfo.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeChatMessage(this.profile);
                                this.profile = subBuilder.buildPartial();
                                break;
                            } else {
                                break;
                            }
                        default:
                            // Unrecognized fields are kept in unknownFieldsBuilder; a false return
                            // ends the loop.
                            boolean wasStored = parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag);
                            if (wasStored) {
                                break;
                            } else {
                                done = true;
                                break;
                            }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException ex) {
                    throw new InvalidProtocolBufferException(ex).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // Even on failure, the unknown fields collected so far are attached before
                // rethrowing, so the partial message stays consistent.
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte dummy) throws InvalidProtocolBufferException {
        this(input, extensionRegistry);
    }

    public static InfoBuilder newBuilderFrom(SessionInfo from) {
        return DEFAULT_INSTANCE.toBuilder().mergeInfo(from);
    }

    public static SessionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return PARSER;
    }

    /**
     * Converts once and stores the ByteString back in the field; later calls return it directly.
     */
    private ByteString getUserIdBytes() {
        Object ref = this.userId;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) ref);
            this.userId = bytes;
            return bytes;
        }
        return (ByteString) ref;
    }

    private ByteString getNicknameBytes() {
        Object ref = this.nickname;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) ref);
            this.nickname = bytes;
            return bytes;
        }
        return (ByteString) ref;
    }

    /**
     * Stores the decoded String back, so a field holds whichever form was last asked for.
     */
    public final String getUserId() {
        Object ref = this.userId;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.userId = s;
        return s;
    }

    public final String getNickname() {
        Object ref = this.nickname;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.nickname = s;
        return s;
    }

    /**
     * The package a forwarded session is for: field 2, which the older packet layout named ToPkg.
     */
    public final String getReceiver() {
        return getNickname();
    }

    public final long getLastActive() {
        return this.lastActive;
    }

    public final boolean hasProfile() {
        return this.profile != null;
    }

    /**
     * Never null: an unset profile reads as the default instance, and hasProfile tells the two
     * apart.
     */
    public final com.talvetra.protocol.UserInfo getProfile() {
        return this.profile == null ? com.talvetra.protocol.UserInfo.getDefaultInstance() : this.profile;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SessionInfo)) {
            return super.equals(obj);
        }
        SessionInfo other = (SessionInfo) obj;
        // A profile is compared only when both sides have one; unknown fields count toward
        // equality.
        boolean result = 1 != 0 && getUserId().equals(other.getUserId());
        boolean result2 = result && getNickname().equals(other.getNickname());
        boolean result3 = result2 && this.lastActive == other.lastActive;
        boolean result4 = result3 && hasProfile() == other.hasProfile();
        if (hasProfile()) {
            result4 = result4 && getProfile().equals(other.getProfile());
        }
        return result4 && this.unknownFields.equals(other.unknownFields);
    }

    @Override
    public final InfoBuilder toBuilder() {
        // The default instance gives a fresh builder without a merge.
        return this == DEFAULT_INSTANCE ? new InfoBuilder((byte) 0) : new InfoBuilder((byte) 0).mergeInfo(this);
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Parser getParserForType() {
        return PARSER;
    }

    @Override
    public final int getSerializedSize() {
        // -1 means the size has not been computed yet; the result is cached because the message
        // never changes.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // The conditions here must match writeTo exactly, or the reported size will disagree with
        // the bytes written. Default scalars are left out: a lastActive of 0 adds nothing.
        int total = 0;
        if (!getUserIdBytes().isEmpty()) {
            total += GeneratedMessageV3.computeStringSize(1, this.userId);
        }
        if (!getNicknameBytes().isEmpty()) {
            total += GeneratedMessageV3.computeStringSize(2, this.nickname);
        }
        if (this.lastActive != 0) {
            total += CodedOutputStream.computeInt64Size(3, this.lastActive);
        }
        if (this.profile != null) {
            total += CodedOutputStream.computeMessageSize(4, getProfile());
        }
        total += this.unknownFields.getSerializedSize();
        this.memoizedSize = total;
        return total;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public final int hashCode() {
        // 0 means not computed, so a hash that really is 0 gets recomputed on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        // Each field mixes in 37 * field number, then 53 * value hash. Field 1 gives 53 * (37 *
        // hash + 1) + userId hash.
        int hash = 779 + ProtoDescriptors.logDescriptor.hashCode();
        int hash2 = (((((53 * ((37 * hash) + 1)) + getUserId().hashCode()) * 37) + 2) * 53) + getNickname().hashCode();
        int hash3 = (((hash2 * 37) + 3) * 53) + Internal.hashLong(this.lastActive);
        if (hasProfile()) {
            hash3 = (((hash3 * 37) + 4) * 53) + getProfile().hashCode();
        }
        int hash5 = (29 * hash3) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash5;
        return hash5;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.logAccessors.ensureFieldAccessorsInitialized(SessionInfo.class, InfoBuilder.class);
    }

    /**
     * There are no required fields, so the first call caches 1 and the result is always true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.initializedState;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.initializedState = (byte) 1;
        return true;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new InfoBuilder(parent, (byte) 0);
    }

    /**
     * Fields are written in field-number order, followed by unknown fields.
     */
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if (!getUserIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.userId);
        }
        if (!getNicknameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.nickname);
        }
        if (this.lastActive != 0) {
            output.writeInt64(3, this.lastActive);
        }
        if (this.profile != null) {
            output.writeMessage(4, getProfile());
        }
        this.unknownFields.writeTo(output);
    }
}
