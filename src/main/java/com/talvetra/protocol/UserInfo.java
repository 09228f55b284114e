/*
 * Holds one protocol buffer message with sixteen wire fields: six strings, five 32-bit ints, two
 * 64-bit ints, two booleans and a string-to-string map at number 12. The parsing constructor reads
 * tagged fields from a CodedInputStream until the end tag. getSerializedSize and writeTo handle
 * the same non-default fields in ascending field-number order, and equals and hashCode cover the
 * same values. String fields are stored as Object so each can hold either a String or its UTF-8
 * ByteString, and the getters and byte helpers convert on demand and cache the result. Serialized
 * size, hash code and initialization status are each memoized on first use.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class UserInfo extends GeneratedMessageV3 implements PacketOrBuilder {
    /**
     * Shared empty message with strings set to "" and numbers to 0; getDefaultInstanceForType
     * returns it, and newBuilderForType and toBuilder2 both start their builders from it.
     */
    private static final UserInfo DEFAULT_INSTANCE = new UserInfo();
    /**
     * Returned by both parser() and getParserForType(), so every stream parse goes through
     * UserInfoParser into the parsing constructor.
     */
    static final Parser PARSER = new UserInfoParser();
    int age;
    /**
     * Each volatile Object string field holds either a String or its UTF-8 ByteString; accessors
     * swap the stored form and cache whichever form they last produced.
     */
    volatile Object alias;
    volatile Object avatar;
    boolean verified;
    boolean active;
    volatile Object city;
    long createTime;
    volatile Object email;
    int gender;
    int level;
    volatile Object motto;
    /**
     * -1 means not yet computed and 1 means initialized; isInitialized fills this on its first
     * call.
     */
    private byte memoizedIsInitialized;
    int name;
    int rank;
    int score;
    volatile Object signature;
    /**
     * Entries for field 12; this stays null until the parsing constructor reads a first entry, and
     * internalGetTags hides the null from readers.
     */
    MapField tags;
    long updateTime;

    /**
     * Only the initialization memo is reset here; the string fields are not given "" and stay null
     * until the caller fills them.
     */
    private UserInfo(GeneratedMessageV3.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Package-visible entry for same-package builders; the byte only selects this overload and is
     * ignored.
     */
    UserInfo(GeneratedMessageV3.Builder builder, byte marker) {
        this(builder);
    }

    /**
     * Every string field starts as "", so the getters and byte helpers never cast a null; numbers
     * and booleans keep their zero defaults.
     */
    private UserInfo() {
        this.memoizedIsInitialized = -1;
        this.alias = "";
        this.signature = "";
        this.city = "";
        this.avatar = "";
        this.motto = "";
        this.email = "";
    }

    /**
     * Fields may arrive in any order, and a repeated tag overwrites the earlier value, except
     * field 12, whose entries accumulate in the map.
     */
    private UserInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        boolean done = false;
        int mutableBits = 0;
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        while (!done) {
            try {
                try {
                    // A tag packs the field number and wire type as (number << 3) | type; for
                    // example, 10 is field 1 with type 2 (length-delimited) and 32 is field 4 with
                    // type 0 (varint).
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 once the input is exhausted, which ends the loop.
                        case 0:
                            done = true;
                            break;
                        default:
                            // Unrecognised tags are kept in the unknown-field builder so that
                            // writeTo can emit them again; a false return stops parsing.
                            if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                done = true;
                                break;
                            } else {
                                break;
                            }
                        case 10:
                            // readStringRequireUtf8 throws on invalid UTF-8 instead of storing a
                            // damaged string.
                            this.alias = input.readStringRequireUtf8();
                            break;
                        case 18:
                            this.signature = input.readStringRequireUtf8();
                            break;
                        case 26:
                            this.city = input.readStringRequireUtf8();
                            break;
                        case 32:
                            this.age = input.readInt32();
                            break;
                        case 42:
                            this.avatar = input.readStringRequireUtf8();
                            break;
                        case 50:
                            this.motto = input.readStringRequireUtf8();
                            break;
                        case 56:
                            this.gender = input.readInt32();
                            break;
                        case 66:
                            this.email = input.readStringRequireUtf8();
                            break;
                        case 72:
                            this.level = input.readInt32();
                            break;
                        case 80:
                            this.score = input.readInt32();
                            break;
                        case 88:
                            this.rank = input.readInt32();
                            break;
                        case 98:
                            // the tags map is created on its first entry
                            if ((mutableBits & 2048) != 2048) {
                                this.tags = MapField.newMapField(ChatMessageDescriptors.mapEntryDefault);
                                // Setting bit 2048 makes later entries skip the creation branch
                                // and add to the same map.
                                mutableBits |= 2048;
                            }
                            // Each entry is its own length-delimited sub-message carrying a key
                            // and a value; a duplicate key replaces the earlier value.
                            MapEntry mapEntry = (MapEntry) input.readMessage(
                                    ChatMessageDescriptors.mapEntryDefault.getParserForType(), extensionRegistry);
                            this.tags.getMutableMap().put(mapEntry.getKey(), mapEntry.getValue());
                            break;
                        case 104:
                            this.createTime = input.readInt64();
                            break;
                        case 112:
                            this.updateTime = input.readInt64();
                            break;
                        case 120:
                            this.verified = input.readBool();
                            break;
                        // Field 16's tag is 16 << 3 = 128, which needs two varint bytes, while the
                        // tags of fields 1 to 15 fit in one.
                        case 128:
                            this.active = input.readBool();
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled message travels with the exception, so callers can recover
                    // the fields read so far.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    // Plain I/O errors are wrapped in the protocol exception type and also carry
                    // the partial message.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // Unknown fields are finished even on failure, so the partial message attached to
                // the exception has a usable unknown-field set.
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    UserInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker)
            throws InvalidProtocolBufferException {
        this(input, extensionRegistry);
    }

    /**
     * Returns the UTF-8 bytes of email, encoding a String once and caching the ByteString in the
     * field so that later size and write calls reuse it.
     */
    private ByteString getEmailBytes() {
        Object ref = this.email;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.email = bytes;
        return bytes;
    }

    /**
     * A null tags field yields a shared empty map field, so getTags, equals, hashCode and writeTo
     * never see null.
     */
    final MapField internalGetTags() {
        return this.tags == null ? MapField.emptyMapField(ChatMessageDescriptors.mapEntryDefault) : this.tags;
    }

    /**
     * Seeds a builder from the empty instance and merges userInfo into it; UserProfileBuilder uses
     * this to combine an existing extra with a newly merged one.
     */
    public static ChatMessageBuilder2 toBuilder2(UserInfo userInfo) {
        return DEFAULT_INSTANCE.toBuilder().mergeChatMessage(userInfo);
    }

    public static UserInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return PARSER;
    }

    /**
     * Same encode-and-cache step as getEmailBytes, applied to alias (field 1).
     */
    private ByteString getAliasBytes() {
        Object ref = this.alias;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.alias = bytes;
        return bytes;
    }

    private ByteString getSignatureBytes() {
        Object ref = this.signature;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.signature = bytes;
        return bytes;
    }

    private ByteString getCityBytes() {
        Object ref = this.city;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.city = bytes;
        return bytes;
    }

    private ByteString getAvatarBytes() {
        Object ref = this.avatar;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.avatar = bytes;
        return bytes;
    }

    private ByteString getMottoBytes() {
        Object ref = this.motto;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.motto = bytes;
        return bytes;
    }

    /**
     * Returns the alias field (field 1) as a String, decoding a cached ByteString once and storing
     * the String back so that later calls skip decoding.
     */
    public final String getName() {
        Object ref = this.alias;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.alias = str;
        return str;
    }

    /**
     * Reads the signature field (field 2) with the same decode-and-cache step.
     */
    public final String getAlias() {
        Object ref = this.signature;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.signature = str;
        return str;
    }

    /**
     * Reads the city field (field 3).
     */
    public final String getSignature() {
        Object ref = this.city;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.city = str;
        return str;
    }

    public final int getAge() {
        return this.age;
    }

    /**
     * Reads the avatar field (field 5).
     */
    public final String getCity() {
        Object ref = this.avatar;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.avatar = str;
        return str;
    }

    /**
     * Reads the motto field (field 6).
     */
    public final String getAvatar() {
        Object ref = this.motto;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.motto = str;
        return str;
    }

    public final int getGender() {
        return this.gender;
    }

    public final String getEmail() {
        Object ref = this.email;
        if (ref instanceof String) {
            return (String) ref;
        }
        String str = ((ByteString) ref).toStringUtf8();
        this.email = str;
        return str;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getRank() {
        return this.rank;
    }

    /**
     * Returns the map view of field 12, which is empty when tags is null.
     */
    public final Map<String, String> getTags() {
        return internalGetTags().getMap();
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Each field is compared through the same getters and values that hashCode mixes, and the
     * unknown fields are compared last, so two messages that differ only in unrecognised wire data
     * are unequal. Comparing strings through the getters also decodes any cached ByteStrings.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        // Objects of any other type fall back to the base class comparison.
        if (!(obj instanceof UserInfo)) {
            return super.equals(obj);
        }
        UserInfo userProfile = (UserInfo) obj;
        boolean equal = true;
        if (!getName().equals(userProfile.getName())) {
            equal = false;
        }
        if (equal) {
            equal = true;
            if (!getAlias().equals(userProfile.getAlias())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (!getSignature().equals(userProfile.getSignature())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.age != userProfile.age) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (!getCity().equals(userProfile.getCity())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (!getAvatar().equals(userProfile.getAvatar())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.gender != userProfile.gender) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (!getEmail().equals(userProfile.getEmail())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.level != userProfile.level) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.score != userProfile.score) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.rank != userProfile.rank) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            // internalGetTags turns a null map into an empty one, so two messages without tags
            // compare equal here.
            if (!internalGetTags().equals(userProfile.internalGetTags())) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.createTime != userProfile.createTime) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.updateTime != userProfile.updateTime) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.verified != userProfile.verified) {
                equal = false;
            }
        }
        if (equal) {
            equal = true;
            if (this.active != userProfile.active) {
                equal = false;
            }
        }
        if (!equal || !this.unknownFields.equals(userProfile.unknownFields)) {
            result = false;
        }
        return result;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Parser getParserForType() {
        return PARSER;
    }

    /**
     * A memoizedSize of -1 means not yet computed; the total must match exactly what writeTo
     * emits, so both methods skip the same default values.
     */
    @Override
    public final int getSerializedSize() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        // Empty strings, zeros and false are omitted. A non-empty string costs its tag plus a
        // length varint plus its bytes, so alias "ab" takes 1 + 1 + 2 = 4 bytes. The byte helper
        // also caches the ByteString that computeStringSize then reads.
        int size = !getAliasBytes().isEmpty() ? 0 + GeneratedMessageV3.computeStringSize(1, this.alias) : 0;
        if (!getSignatureBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.signature);
        }
        if (!getCityBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, this.city);
        }
        // An int field costs its tag plus a varint, so age 5 takes 1 + 1 = 2 bytes, while a
        // negative int32 is encoded as a 10-byte varint.
        if (this.age != 0) {
            size += CodedOutputStream.computeInt32Size(4, this.age);
        }
        if (!getAvatarBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, this.avatar);
        }
        if (!getMottoBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, this.motto);
        }
        if (this.gender != 0) {
            size += CodedOutputStream.computeInt32Size(7, this.gender);
        }
        if (!getEmailBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, this.email);
        }
        if (this.level != 0) {
            size += CodedOutputStream.computeInt32Size(9, this.level);
        }
        if (this.score != 0) {
            size += CodedOutputStream.computeInt32Size(10, this.score);
        }
        if (this.rank != 0) {
            size += CodedOutputStream.computeInt32Size(11, this.rank);
        }
        // Each map entry is sized as a separate field-12 sub-message built from its key and value,
        // matching how serializeStringMapTo writes it.
        for (Map.Entry entry : (Set<Map.Entry>) internalGetTags().getMap().entrySet()) {
            size += CodedOutputStream.computeMessageSize(12, ChatMessageDescriptors.mapEntryDefault.newBuilderForType()
                    .setKey(entry.getKey()).setValue(entry.getValue()).build());
        }
        if (this.createTime != 0) {
            size += CodedOutputStream.computeInt64Size(13, this.createTime);
        }
        if (this.updateTime != 0) {
            size += CodedOutputStream.computeInt64Size(14, this.updateTime);
        }
        if (this.verified) {
            size += CodedOutputStream.computeBoolSize(15, this.verified);
        }
        // Field 16 has a two-byte tag, so active=true adds 2 + 1 = 3 bytes.
        if (this.active) {
            size += CodedOutputStream.computeBoolSize(16, this.active);
        }
        // Unknown fields are counted last because writeTo writes them after the known fields.
        int serializedSize = size + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * A memoizedHashCode of 0 means not computed, so a hash that really is 0 is recomputed on
     * every call. Starting from 779 plus the descriptor's hash, each field is mixed in as (h * 37
     * + number) * 53 + valueHash.
     */
    @Override
    public final int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        int hashCode = ((((((((((((((((((((((((((((((((((((((((((((779
                + ProtoDescriptors.notificationDescriptor.hashCode()) * 37) + 1) * 53) + getName().hashCode()) * 37)
                + 2) * 53) + getAlias().hashCode()) * 37) + 3) * 53) + getSignature().hashCode()) * 37) + 4) * 53)
                + this.age) * 37) + 5) * 53) + getCity().hashCode()) * 37) + 6) * 53) + getAvatar().hashCode()) * 37)
                + 7) * 53) + this.gender) * 37) + 8) * 53) + getEmail().hashCode()) * 37) + 9) * 53) + this.level)
                * 37) + 10) * 53) + this.score) * 37) + 11) * 53) + this.rank;
        // Tags join the hash only when the map is non-empty, so a null map and an empty map hash
        // alike, which is consistent with equals.
        if (!internalGetTags().getMap().isEmpty()) {
            hashCode = (((hashCode * 37) + 12) * 53) + internalGetTags().hashCode();
        }
        // Longs and booleans are hashed with Internal.hashLong and Internal.hashBoolean, and the
        // unknown fields are mixed in last with multiplier 29.
        int result = (((((((((((((((((hashCode * 37) + 13) * 53) + Internal.hashLong(this.createTime)) * 37) + 14)
                * 53) + Internal.hashLong(this.updateTime)) * 37) + 15) * 53) + Internal.hashBoolean(this.verified))
                * 37) + 16) * 53) + Internal.hashBoolean(this.active)) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds reflective field access for this message and its ChatMessageBuilder2 builder;
        // ensureFieldAccessorsInitialized sets the table up on first use and then returns it.
        return ProtoDescriptors.notificationAccessors.ensureFieldAccessorsInitialized(UserInfo.class,
                ChatMessageBuilder2.class);
    }

    @Override
    protected final MapField internalGetMapField(int i) {
        // For reflective map access only number 12 is a map field; any other number throws a
        // RuntimeException that names the number.
        switch (i) {
            case 12:
                return internalGetTags();
            default:
                StringBuilder sb = new StringBuilder("Invalid map field number: ");
                sb.append(i);
                throw new RuntimeException(sb.toString());
        }
    }

    /**
     * No field is checked, so the first call stores 1 and returns true, and later calls return the
     * stored value.
     */
    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        // The builder starts from the empty instance, so it holds no values.
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new ChatMessageBuilder2(parent, (byte) 0);
    }

    @Override
    public final ChatMessageBuilder2 toBuilder() {
        // The default instance has nothing to copy and gets a fresh builder; any other message is
        // merged into a fresh builder.
        return this == DEFAULT_INSTANCE ? new ChatMessageBuilder2((byte) 0)
                : new ChatMessageBuilder2((byte) 0).mergeChatMessage(this);
    }

    /**
     * Writes the same fields that getSerializedSize counts, in ascending field-number order and
     * omitting defaults; unknown fields come last, so data read but not recognised is written back
     * out.
     */
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if (!getAliasBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.alias);
        }
        if (!getSignatureBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.signature);
        }
        if (!getCityBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, this.city);
        }
        if (this.age != 0) {
            output.writeInt32(4, this.age);
        }
        if (!getAvatarBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, this.avatar);
        }
        if (!getMottoBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, this.motto);
        }
        if (this.gender != 0) {
            output.writeInt32(7, this.gender);
        }
        if (!getEmailBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, this.email);
        }
        if (this.level != 0) {
            output.writeInt32(9, this.level);
        }
        if (this.score != 0) {
            output.writeInt32(10, this.score);
        }
        if (this.rank != 0) {
            output.writeInt32(11, this.rank);
        }
        // Each map entry is written as its own field-12 sub-message, and an empty map writes
        // nothing.
        GeneratedMessageV3.serializeStringMapTo(output, internalGetTags(), ChatMessageDescriptors.mapEntryDefault, 12);
        if (this.createTime != 0) {
            output.writeInt64(13, this.createTime);
        }
        if (this.updateTime != 0) {
            output.writeInt64(14, this.updateTime);
        }
        if (this.verified) {
            output.writeBool(15, this.verified);
        }
        if (this.active) {
            output.writeBool(16, this.active);
        }
        this.unknownFields.writeTo(output);
    }
}
