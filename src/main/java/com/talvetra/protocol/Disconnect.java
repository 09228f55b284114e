/*
 * Message with a text field, an enum-numbered reConn and an int64 time, decoded from a
 * CodedInputStream by its stream constructor (reached through DisconnectParser) and encoded again
 * by writeTo. The text is held as either a String or a UTF-8 ByteString and converted lazily, each
 * getter caching the form it produced. Serialized size, hash code and initialization state are
 * memoized after the first call, which relies on the fields not changing after construction.
 * getSerializedSize and writeTo share field numbers 1 to 3 and the rule that default values are
 * omitted, so they must change together. Reflection and hashing go through
 * ProtoDescriptors.ackAccessors and ackDescriptor.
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
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class Disconnect extends
        GeneratedMessageV3 implements
        PacketOrBuilder {
    private static final Disconnect DEFAULT_INSTANCE = new Disconnect();
    static final Parser PARSER = new DisconnectParser();
    // Used to keep track of whether the object is initialized
    private byte memoizedIsInitialized = -1;
    /**
     * Holds a String or a ByteString; getMessage and getMessageBytes swap it to the form they
     * return, and volatile makes a swap done by one thread visible to others reading the same
     * instance.
     */
    volatile Object message;
    /**
     * Raw enum number as read from the wire, kept as an int so numbers outside PayloadType survive
     * a parse and a re-serialize.
     */
    int reConn;
    long time;

    private Disconnect(GeneratedMessageV3.Builder builder) {
        super(builder);
    }

    Disconnect(GeneratedMessageV3.Builder builder, byte unused) {
        this(builder);
    }

    /**
     * Proto3 defaults; the stream constructor starts from these, so fields absent from the input
     * keep them.
     */
    private Disconnect() {
        message = "";
        reConn = 0;
        time = 0L;
    }

    private Disconnect(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The registry is only forwarded to parseUnknownFieldProto3, but a null one is rejected
        // before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        // Collects fields with unrecognized numbers or wire types so writeTo can emit them again
        // unchanged.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;
            while (!done) {
                // A tag packs field number and wire type as (number << 3) | type; readTag returns
                // 0 at end of input, which ends the loop.
                final int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                        // Unrecognized tags go into unknownFields; a false result, given for an
                        // end-group tag, also stops parsing.
                        if (!parseUnknownFieldProto3(
                                input,
                                unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    // Tag 10 is field 1 with wire type 2 (length-delimited), (1 << 3) | 2; text
                    // that is not valid UTF-8 makes the parse fail.
                    case 10: {
                        message = input.readStringRequireUtf8();
                        break;
                    }
                    // Tag 16 is field 2 as a varint, (2 << 3) | 0; the same field with another
                    // wire type, such as tag 18, falls to default and lands in unknownFields.
                    case 16: {
                        reConn = input.readEnum();
                        break;
                    }
                    // Tag 24 is field 3 as a varint; as for fields 1 and 2, a repeated field keeps
                    // the last value read.
                    case 24: {

                        time = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers can inspect what was read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O errors are wrapped so the constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message attached to an
            // exception has a built unknownFields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Package-level entry point used by DisconnectParser, a separate top-level class that cannot
     * reach the private two-argument constructor; the byte only sets the signature apart.
     */
    Disconnect(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry,
            byte unused)
            throws InvalidProtocolBufferException {
        this(input, extensionRegistry);
    }

    public static ResultBuilder newBuilderFrom(Disconnect prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeResult(prototype);
    }

    public static Disconnect getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser getParser() {
        return PARSER;
    }

    /**
     * Encodes a String once and caches the ByteString in message; getSerializedSize and writeTo
     * call this before reading message.
     */
    private ByteString getMessageBytes() {
        final Object ref = message;
        if (ref instanceof String) {
            final ByteString b = ByteString
                    .copyFromUtf8((String) ref);
            message = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * After serialization has cached a ByteString, the first call here decodes it back to a String
     * and replaces the cache.
     */
    public String getMessage() {
        final Object ref = message;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            message = s;
            return s;
        }
    }

    public int getReConn() {
        return reConn;
    }

    public long getTime() {
        return time;
    }

    @Override
    public ResultBuilder toBuilder() {
        // The default instance has nothing to merge, so it gets a fresh builder directly.
        return this == DEFAULT_INSTANCE
                ? new ResultBuilder((byte) 0)
                : new ResultBuilder((byte) 0).mergeResult(this);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Disconnect)) {
            return super.equals(obj);
        }
        final Disconnect other = (Disconnect) obj;

        boolean result = true;
        // Compares decoded text rather than representation, so a String and a ByteString holding
        // the same text are equal.
        result = result && getMessage()
                .equals(other.getMessage());
        result = result && (getReConn()
                == other.getReConn());
        result = result && (getTime()
                == other.getTime());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed, and the cached value is returned from then on.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Fields at their default add nothing: empty text, the PayloadType.RET number and a time
        // of 0 are skipped, so a default instance with no unknown fields has size 0.
        if (!getMessageBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, message);
        }
        if (reConn != PayloadType.RET.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(2, reConn);
        }
        if (time != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(3, time);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a hash that works out to exactly 0 is recomputed on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field mixes in its number (times 37) and then its value (times 53); the descriptor
        // hash seed makes the result depend on the message type as well as on field values.
        int hash = 41;
        hash = (19 * hash) + ProtoDescriptors.ackDescriptor
                .hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getMessage().hashCode();
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getReConn();
        hash = (37 * hash) + 3;
        hash = (53 * hash)
                + Internal
                .hashLong(getTime());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.ackAccessors
                .ensureFieldAccessorsInitialized(Disconnect.class, ResultBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        // No field here carries a required check, so the first call records 1 and every call
        // returns true.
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
    public Message.Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected Message.Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        final ResultBuilder builder = new ResultBuilder(parent, (byte) 0);
        return builder;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Same default checks and field order as getSerializedSize, so the byte count written
        // matches the size reported there.
        if (!getMessageBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, message);
        }
        if (reConn != PayloadType.RET.getNumber()) {
            output.writeEnum(2, reConn);
        }
        if (time != 0L) {
            output.writeInt64(3, time);
        }
        unknownFields.writeTo(output);
    }
}
