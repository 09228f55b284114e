/*
 * Protobuf message with four UTF-8 string fields (numbers 1, 2, 3 and 5) and one int32 field
 * (number 4), plus an unknown-field set that is kept and written back out. Instances come either
 * from the parsing constructor, reached through the shared PARSER, or from
 * RequestBuilder.buildPartial, which uses the builder constructor and then assigns the
 * package-private fields directly. Each string field holds either a String or a ByteString, and
 * the getters and private byte accessors convert between the two, caching the result in the field.
 * writeTo and getSerializedSize use the byte form to skip empty strings. Size and hash code are
 * stored in superclass fields after their first computation.
 */
package com.talvetra.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class Request
        extends
        GeneratedMessageV3
        implements
        PacketOrBuilder {

    /**
     * Shared empty message. The no-argument constructor gives it empty strings and a zero size, so
     * it serializes to zero bytes. toBuilder and mergeRequest compare against it by identity to
     * skip work.
     */
    private static final Request DEFAULT_INSTANCE = new Request();
    /**
     * One RequestParser for the whole class, returned by both getParser and getParserForType and
     * used by RequestBuilder.mergeFromStream.
     */
    static final Parser PARSER = new RequestParser();
    /**
     * Holds either a String or a ByteString, depending on which accessor ran last. It is volatile
     * so that a form cached by one thread can be seen by others; the same applies to value, key
     * and label.
     */
    volatile Object name;
    volatile Object value;
    volatile Object key;
    /**
     * Field number 4. Zero is the proto3 default and is left out on the wire.
     */
    int size;
    volatile Object label;
    /**
     * Tri-state cache: -1 means not yet checked, and 1 means initialized. isInitialized only ever
     * stores 1.
     */
    private byte memoizedIsInitialized = -1;

    private Request() {
        name = "";
        value = "";
        key = "";
        size = 0;
        label = "";
    }

    private Request(
            final GeneratedMessageV3.Builder builder) {
        super(builder);
    }

    /**
     * Package-visible entry used by RequestBuilder.buildPartial. The byte argument is ignored, and
     * the call only forwards to the private builder constructor.
     */
    Request(
            final GeneratedMessageV3.Builder builder,
            final byte marker) {
        this(builder);
    }

    /**
     * Parses one message from the stream. It starts from the defaults set by this(), then
     * overwrites each field whose tag is read. If the same field number appears more than once,
     * the last value read wins.
     */
    private Request(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        final UnknownFieldSet.Builder unknownFieldsBuilder =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag packs the field number and the wire type as (number << 3) | type. For
                // example, field 1 as length-delimited is (1 << 3) | 2 = 10, and field 4 as varint
                // is (4 << 3) | 0 = 32.
                final int tag = input.readTag();
                switch (tag) {
                    // A zero tag means the input has ended, which is the normal way the loop
                    // stops.
                    case 0:
                        done = true;
                        break;
                    // Any tag not listed below, including a known number with an unexpected wire
                    // type, is stored in unknownFieldsBuilder. A false return, such as on an
                    // end-group tag, also stops the loop. Java matches case labels by value, so
                    // placing default first does not change the dispatch.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input,
                                unknownFieldsBuilder,
                                extensionRegistry,
                                tag)) {
                            done = true;
                        }
                        break;
                    }
                    // readStringRequireUtf8 rejects invalid UTF-8 with an
                    // InvalidProtocolBufferException instead of substituting characters.
                    case 10: {
                        name = input.readStringRequireUtf8();
                        break;
                    }
                    case 18: {
                        value = input.readStringRequireUtf8();
                        break;
                    }
                    case 26: {
                        key = input.readStringRequireUtf8();
                        break;
                    }
                    case 32: {
                        size = input.readInt32();
                        break;
                    }
                    case 42: {
                        label = input.readStringRequireUtf8();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled message to the exception so that callers such as
            // RequestBuilder.mergeFromStream can still merge whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so the constructor only ever throws
            // InvalidProtocolBufferException, still carrying the partial message.
            throw
                    new InvalidProtocolBufferException(
                            e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so a partial message handed out through the
            // exception also has its unknown fields set.
            unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Package-visible entry for RequestParser. The byte argument is ignored.
     */
    Request(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry,
            final byte marker)
            throws InvalidProtocolBufferException {
        this(input, extensionRegistry);
    }

    public static Request getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser getParser() {
        return PARSER;
    }

    /**
     * Returns a fresh builder pre-filled with the prototype's non-default fields and its unknown
     * fields. The prototype itself is not changed, except that its string fields may be cached in
     * decoded form.
     */
    public static RequestBuilder newBuilderFrom(
            final Request prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeRequest(prototype);
    }

    @Override
    public final Parser getParserForType() {
        return PARSER;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Encodes the String form to UTF-8 once and stores the ByteString back in the field, so later
     * writes reuse the bytes. The three methods below follow the same pattern.
     */
    private com.google.protobuf.ByteString getNameBytes() {
        final Object ref = name;
        if (ref instanceof String) {
            final com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            name = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    private com.google.protobuf.ByteString getValueBytes() {
        final Object ref = value;
        if (ref instanceof String) {
            final com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            value = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    private com.google.protobuf.ByteString getKeyBytes() {
        final Object ref = key;
        if (ref instanceof String) {
            final com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            key = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    private com.google.protobuf.ByteString getLabelBytes() {
        final Object ref = label;
        if (ref instanceof String) {
            final com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            label = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Decodes a ByteString field to a String on first access and caches it. Calling this method
     * and then getNameBytes alternates the stored form, but both forms hold the same text. The
     * same applies to getValue, getKey and getLabel.
     */
    public final String getName() {
        final Object ref = name;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            final String s = bs.toStringUtf8();
            name = s;
            return s;
        }
    }

    public final String getValue() {
        final Object ref = value;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            final String s = bs.toStringUtf8();
            value = s;
            return s;
        }
    }

    public final String getKey() {
        final Object ref = key;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            final String s = bs.toStringUtf8();
            key = s;
            return s;
        }
    }

    public final int getSize() {
        return size;
    }

    public final String getLabel() {
        final Object ref = label;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            final String s = bs.toStringUtf8();
            label = s;
            return s;
        }
    }

    /**
     * Always returns true, because the message has no required fields. buildChecked in
     * RequestBuilder therefore never throws for this type.
     */
    @Override
    public final boolean isInitialized() {
        final byte isInitialized = memoizedIsInitialized;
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
    public final void writeTo(
            final CodedOutputStream
                    output)
            throws IOException {
        // Proto3 rule: an empty string is not written. Checking the bytes also converts the field
        // to a ByteString, so the writeString call that follows gets the encoded form.
        if (!getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(
                    output,
                    1,
                    name);
        }
        if (!getValueBytes().isEmpty()) {
            GeneratedMessageV3.writeString(
                    output,
                    2,
                    value);
        }
        if (!getKeyBytes().isEmpty()) {
            GeneratedMessageV3.writeString(
                    output,
                    3,
                    key);
        }
        // A zero size is not written. For example, size 300 is written as tag 32 followed by a
        // two-byte varint.
        if (size != 0) {
            output.writeInt32(4, size);
        }
        if (!getLabelBytes().isEmpty()) {
            GeneratedMessageV3.writeString(
                    output,
                    5,
                    label);
        }
        // Unknown fields captured while parsing are appended, so a round trip keeps fields this
        // class does not know about.
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSize is -1 until the first computation. After that it is returned directly,
        // which relies on the fields not changing after the message is built.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        // The local variable size shadows the field, so the int field is read through this.size
        // below.
        size = 0;
        if (!getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(
                    1,
                    name);
        }
        if (!getValueBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(
                    2,
                    value);
        }
        if (!getKeyBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(
                    3,
                    key);
        }
        // computeInt32Size covers the tag and varint together. A negative int32 is encoded as ten
        // bytes.
        if (this.size != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, this.size);
        }
        if (!getLabelBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(
                    5,
                    label);
        }
        // Must match writeTo field for field, including the empty and zero skips, or the size
        // reported ahead of the bytes would be wrong.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public final boolean equals(
            final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Request)) {
            // Any other object falls back to the superclass comparison, which compares descriptor
            // and field values.
            return super.equals(obj);
        }
        final Request other = (Request) obj;

        boolean result = true;
        result = result && getName()
                .equals(other.getName());
        result = result && getValue()
                .equals(other.getValue());
        result = result && getKey()
                .equals(other.getKey());
        // Fields are compared by decoded String, not by stored form, so a String field and a
        // ByteString field with the same text are equal.
        result = result && size == other.size;
        result = result && getLabel()
                .equals(other.getLabel());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public final int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, each field number and its value, and then the unknown fields. A
        // result of 0 is never cached, because 0 is read as "not computed".
        int hash = 41;
        hash = (19 * hash) + ProtoDescriptors.sauthDescriptor.hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getName().hashCode();
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getValue().hashCode();
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getKey().hashCode();
        hash = (37 * hash) + 4;
        hash = (53 * hash) + size;
        hash = (37 * hash) + 5;
        hash = (53 * hash) + getLabel().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public final RequestBuilder toBuilder() {
        // The default instance has nothing to copy, so it gets an empty builder. Any other
        // instance has its non-default fields merged in.
        return this == DEFAULT_INSTANCE ? new RequestBuilder((byte) 0) :
                new RequestBuilder((byte) 0).mergeRequest(this);
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.sauthAccessors
                .ensureFieldAccessorsInitialized(Request.class, RequestBuilder.class);
    }

    @Override
    protected final Message.Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
        // Builder tied to a parent for nested-builder change notification.
        return new RequestBuilder(parent, (byte) 0);
    }

    @Override
    public final Message.Builder newBuilderForType() {
        // Always starts from the default instance, so the result is an empty builder whatever this
        // message holds.
        return DEFAULT_INSTANCE.toBuilder();
    }

}
