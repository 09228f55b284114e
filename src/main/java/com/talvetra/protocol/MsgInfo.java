/*
 * Represents a protobuf message with an int32 code, a string-to-int32 attributes map and a text
 * string, and converts it to and from the wire format. MsgInfoParser calls the stream constructor,
 * which decodes each map entry through the shared MsgInfoDescriptors.mapEntryDefault prototype;
 * writeTo, getSerializedSize and MsgInfoBuilder use the same prototype. The attributes field can
 * be null, so every reader goes through getAttributesInternal, which substitutes an empty map.
 * Text is kept as a String or a ByteString and swapped on demand, and size and hash are cached
 * once computed.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Map;

public final class MsgInfo extends GeneratedMessageV3 implements
PacketOrBuilder {
    /**
     * Empty message with code 0, empty text and no attributes map.
     */
    private static final MsgInfo DEFAULT_INSTANCE;
    static final Parser<MsgInfo> PARSER;
    private byte memoizedIsInitialized = -1;
    // Never read; reset to 0 on every build.
    int bitField;
    int code_;
    /**
     * Null until a builder assigns it or the parser sees the first entry.
     */
    MapField<String, Integer> attributes_;
    volatile Object text_;

    static {
        PARSER = new MsgInfoParser();
        DEFAULT_INSTANCE = new MsgInfo();
    }

    /**
     * Leaves attributes_ and text_ unset; MsgInfoBuilder.buildPartial assigns them right after
     * this call.
     */
    MsgInfo(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        memoizedIsInitialized = -1;
    }

    private MsgInfo() {
        memoizedIsInitialized = -1;
        code_ = 0;
        text_ = "";
    }

    MsgInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Tags: 8 is field 1 varint, 18 is field 2 length-delimited map entry, and 26 is
                // field 3 length-delimited.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {

                        code_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        // Each map entry arrives as its own message; the map is created on the first one.
                        if ((mutable_bitField0_ & 2) != 2) {
                            attributes_ = MapField.newMapField(MsgInfoDescriptors.mapEntryDefault);
                            mutable_bitField0_ |= 2;
                        }
                        MapEntry<String, Integer> attributes = input.readMessage(
                                MsgInfoDescriptors.mapEntryDefault.getParserForType(),
                                extensionRegistry);
                        // A key seen twice keeps the later value.
                        attributes_.getMutableMap().put(attributes.getKey(), attributes.getValue());
                        break;
                    }
                    case 26: {
                        text_ = input.readStringRequireUtf8();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static MsgInfoBuilder newBuilder(MsgInfo prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFromMessage(prototype);
    }

    public static MsgInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MsgInfo> parser() {
        return PARSER;
    }

    /**
     * Returns an empty map field when attributes_ is null, so callers never see null.
     */
    final MapField<String, Integer> getAttributesInternal() {
        return attributes_ == null ? MapField.emptyMapField(MsgInfoDescriptors.mapEntryDefault) : attributes_;
    }

    @Override
    protected final FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.msgAccessors.ensureFieldAccessorsInitialized(MsgInfo.class, MsgInfoBuilder.class);
    }

    @Override
    protected final MapField internalGetMapField(int number) {
        // Only field 2 is a map; reflection asking for any other number gets a RuntimeException.
        switch (number) {
            case 2:
                return getAttributesInternal();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    private ByteString getTextBytes() {
        Object ref = text_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            text_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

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

    @Override
    public final void writeTo(CodedOutputStream output)
            throws IOException {
        if (code_ != 0) {
            output.writeInt32(1, code_);
        }
        // Writes each map entry as its own field-2 message built from the default entry.
        serializeStringMapTo(
                output,
                getAttributesInternal(),
                MsgInfoDescriptors.mapEntryDefault,
                2);
        if (!getTextBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, text_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (code_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, code_);
        }
        // Each entry is rebuilt as a MapEntry just to measure it. For example, key "a" with value
        // 1 gives a 5-byte entry (3 for the key, 2 for the value), plus 1 tag byte and 1 length
        // byte, for 7 in total.
        for (Map.Entry<String, Integer> entry : getAttributesInternal().getMap().entrySet()) {
            MapEntry<String, Integer> attributes =
                    MsgInfoDescriptors.mapEntryDefault.newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
            size += CodedOutputStream.computeMessageSize(2, attributes);
        }
        if (!getTextBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, text_);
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
        if (!(obj instanceof MsgInfo)) {
            return super.equals(obj);
        }
        MsgInfo other = (MsgInfo) obj;

        // Maps are compared through getAttributesInternal, so a null map equals an empty one.
        return
                ((getCode()
                        == other.getCode()) && getAttributesInternal().equals(other.getAttributesInternal()) && getText().equals(other.getText())) && unknownFields.equals(other.unknownFields);
    }

    @Override
    public final int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + ProtoDescriptors.msgDescriptor.hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getCode();
        // An empty map adds nothing, which keeps a null map and an empty map hashing the same, as
        // equals requires.
        if (!getAttributesInternal().getMap().isEmpty()) {
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getAttributesInternal().hashCode();
        }
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getText().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public final MsgInfoBuilder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final MsgInfoBuilder toBuilder() {
        return this == DEFAULT_INSTANCE ? new MsgInfoBuilder() : new MsgInfoBuilder().mergeFromMessage(this);
    }

    @Override
    protected final MsgInfoBuilder newBuilderForType(BuilderParent parent) {
        MsgInfoBuilder builder = new MsgInfoBuilder(parent);
        return builder;
    }

    @Override
    public final MsgInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Parser<MsgInfo> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    public final int getCode() {
        return code_;
    }

    /**
     * Decodes a ByteString slot once and caches the String; getTextBytes may turn it back into
     * bytes.
     */
    public final String getText() {
        Object ref = text_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            text_ = s;
            return s;
        }
    }
}
