/*
 * Protobuf message with three proto3 fields, plus any unknown fields: an int code as field 1, and
 * string key and value as fields 2 and 3. HeaderParser calls the stream constructor, which reads
 * tags until the input ends and keeps the ones it does not recognise. Strings are stored as String
 * or ByteString and converted lazily in whichever direction a caller needs. getSerializedSize and
 * writeTo both skip fields at their default, so their checks must stay in step.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class Header extends GeneratedMessageV3 implements PacketOrBuilder {
    static final Parser PARSER = new HeaderParser();
    /**
     * The all-default message; toBuilder and newBuilder start from it, and identity with it lets
     * toBuilder skip merging.
     */
    private static final Header DEFAULT_INSTANCE = new Header();
    int code;
    /**
     * Holds a String or a ByteString; the getters swap in the converted form, and volatile lets
     * other threads see the swap.
     */
    volatile Object key;
    volatile Object value;
    private byte memoizedIsInitialized;

    private Header() {
        this.memoizedIsInitialized = -1;
        this.code = 0;
        this.key = "";
        this.value = "";
    }

    private Header(GeneratedMessageV3.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    Header(GeneratedMessageV3.Builder builder, byte marker) {
        this(builder);
    }

    private Header(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistryLite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder newBuilderForType = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop.
                int tag = input.readTag();
                if (tag == 0) {
                    done = true;
                } else if (tag == 8) {
                    this.code = input.readInt32();
                } else if (tag == 18) {
                    this.key = input.readStringRequireUtf8();
                } else if (tag == 26) {
                    this.value = input.readStringRequireUtf8();
                } else if (!parseUnknownFieldProto3(input, newBuilderForType, extensionRegistryLite, tag)) {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message rides on the exception, so callers can still read what was
            // parsed.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even a partial message carries its unknown
            // fields.
            this.unknownFields = newBuilderForType.build();
            makeExtensionsImmutable();
        }
    }

    Header(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite, byte marker)
            throws InvalidProtocolBufferException {
        this(input, extensionRegistryLite);
    }

    public static ProfileBuilder newBuilder(Header header) {
        // Starts from an empty builder, since the default instance takes the no-merge branch of
        // toBuilder, then merges the given header into it.
        return DEFAULT_INSTANCE.toBuilder().mergeProfile(header);
    }

    public static Header getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser getParser() {
        return PARSER;
    }

    /**
     * Converts a String to UTF-8 bytes once and stores them, so serialization does not encode the
     * same string again.
     */
    private ByteString getKeyBytes() {
        Object ref = this.key;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.key = bytes;
        return bytes;
    }

    private ByteString getValueBytes() {
        Object ref = this.value;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString bytes = ByteString.copyFromUtf8((String) ref);
        this.value = bytes;
        return bytes;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getKey() {
        Object ref = this.key;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.key = s;
        return s;
    }

    public final String getValue() {
        Object ref = this.value;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.value = s;
        return s;
    }

    @Override
    public final ProfileBuilder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new ProfileBuilder((byte) 0);
        }
        return new ProfileBuilder((byte) 0).mergeProfile(this);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean codeAndKeyEqual = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Header)) {
            return super.equals(obj);
        }
        Header header = (Header) obj;
        if (this.code == header.code)
            if (getKey().equals(header.getKey())) {
                codeAndKeyEqual = true;
            }
        // Code, key, value and unknown fields must all match.
        if (!codeAndKeyEqual || !getValue().equals(header.getValue())) {
            return false;
        }
        if (this.unknownFields.equals(header.unknownFields)) {
            return true;
        }
        return false;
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
        int size = 0;
        int memoized = this.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Example: code 5, key "ab" and an empty value give 2 bytes for field 1 (tag and one
        // varint byte) plus 4 for field 2 (tag, length and two bytes), 6 in all before unknown
        // fields.
        size = 0 + (this.code != 0 ? CodedOutputStream.computeInt32Size(1, this.code) : 0);
        if (!getKeyBytes().isEmpty()) {
            size += computeStringSize(2, this.key);
        }
        if (!getValueBytes().isEmpty()) {
            size += computeStringSize(3, this.value);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public final int hashCode() {
        // 0 marks an empty cache, so a hash that works out to 0 is recomputed on each call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        // Mixes the descriptor hash with each field number (times 37) and value (times 53),
        // covering the same fields that equals compares.
        int hash = (((((((ProtoDescriptors.disconnectDescriptor.hashCode() + 779) * 37) + 1) * 53) + this.code) * 37 + 2) * 53) + getKey().hashCode();
        hash = (((hash * 37) + 3) * 53) + getValue().hashCode();
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.disconnectAccessors.ensureFieldAccessorsInitialized(Header.class, ProfileBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == (byte) 1) {
            return true;
        }
        if (b == (byte) 0) {
            return false;
        }
        // No field is required, so the first check records 1 and returns true.
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new ProfileBuilder(parent, (byte) 0);
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in ascending number with defaults omitted, mirroring getSerializedSize;
        // getKeyBytes runs first, so writeString receives the cached bytes.
        if (this.code != 0) {
            output.writeInt32(1, this.code);
        }
        if (!getKeyBytes().isEmpty()) {
            writeString(output, 2, this.key);
        }
        if (!getValueBytes().isEmpty()) {
            writeString(output, 3, this.value);
        }
        this.unknownFields.writeTo(output);
    }

}
