/*
 * Collects code, attributes and text for a MsgInfo and produces the message with build or
 * buildPartial. mergeFromMessage copies non-default values from an existing MsgInfo. It is also
 * the path for mergeFrom(Message) and for stream parsing, which parses a whole MsgInfo first and
 * then merges it. The attributes map is copy-on-write: buildPartial hands its map field to the
 * message and marks it immutable, and internalGetMutableAttributes copies it before the next
 * change, so later edits never reach a built message.
 */
package com.talvetra.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class MsgInfoBuilder extends GeneratedMessageV3.Builder<MsgInfoBuilder> implements
PacketOrBuilder {

    private int code_;

    /**
     * Null until first mutated; it may be an immutable field shared with a built message.
     */
    private MapField<String, Integer> attributes_;

    /**
     * Holds a String or a ByteString, taken as is from a merged message.
     */
    private Object text_ = "";

    MsgInfoBuilder() {
    }

    MsgInfoBuilder(Object parent) {
        super(ProtoAccess.parentOf(parent));
    }

    @Override
    protected final MapField internalGetMapField(
            int number) {
        switch (number) {
            case 2:
                return internalGetAttributes();
            default:
                throw new RuntimeException(
                        "Invalid map field number: " + number);
        }
    }

    @Override
    protected final MapField internalGetMutableMapField(
            int number) {
        switch (number) {
            case 2:
                return internalGetMutableAttributes();
            default:
                throw new RuntimeException(
                        "Invalid map field number: " + number);
        }
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.msgAccessors.ensureFieldAccessorsInitialized(MsgInfo.class, MsgInfoBuilder.class);
    }

    /**
     * MsgInfo has no required fields, so a builder is always complete.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final MsgInfoBuilder clear() {
        super.clear();
        code_ = 0;

        // Goes through the mutable accessor, so a map already shared with a built message is
        // copied and the copy is cleared, leaving the message's entries intact.
        internalGetMutableAttributes().clear();
        text_ = "";

        return this;
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return ProtoDescriptors.msgDescriptor;
    }

    @Override
    public final MsgInfo getDefaultInstanceForType() {
        return MsgInfo.getDefaultInstance();
    }

    @Override
    public final MsgInfo build() {
        MsgInfo result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final MsgInfo buildPartial() {
        // The message takes this same map field object, not a copy; marking it immutable forces
        // the builder to copy it before its next change.
        MsgInfo result = new MsgInfo(this);
        int to_bitField0_ = 0;
        result.code_ = code_;
        result.attributes_ = internalGetAttributes();
        result.attributes_.makeImmutable();
        result.text_ = text_;
        result.bitField = to_bitField0_;
        onBuilt();
        return result;
    }

    @Override
    public final MsgInfoBuilder clone() {
        return super.clone();
    }

    @Override
    public final MsgInfoBuilder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
        return super.setField(field, value);
    }

    @Override
    public final MsgInfoBuilder clearField(
            Descriptors.FieldDescriptor field) {
        return super.clearField(field);
    }

    @Override
    public final MsgInfoBuilder clearOneof(
            Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
    }

    @Override
    public final MsgInfoBuilder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index,
            Object value) {
        return super.setRepeatedField(field, index, value);
    }

    @Override
    public final MsgInfoBuilder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
        return super.addRepeatedField(field, value);
    }

    @Override
    public final MsgInfoBuilder mergeFrom(Message other) {
        if (other instanceof MsgInfo) {
            return mergeFromMessage((MsgInfo) other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public final MsgInfoBuilder mergeFromMessage(MsgInfo other) {
        // Merging the shared empty instance changes nothing, so the method returns early.
        if (other == MsgInfo.getDefaultInstance())
            return this;
        // Code 0 and empty text count as unset and never overwrite this builder's values; for
        // example, merging code 0 onto code 7 keeps 7.
        if (other.getCode() != 0) {
            setCode(other.getCode());
        }
        // Entries from other are merged into this builder's map; the accessor first copies the map
        // if it is shared.
        internalGetMutableAttributes().mergeFrom(
                other.getAttributesInternal());
        if (!other.getText().isEmpty()) {
            // Copies the raw slot, whether String or ByteString, without decoding it again.
            text_ = other.text_;
            onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final MsgInfoBuilder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // On a parse error, the partly read message is still merged in the finally block before
        // the underlying IOException is rethrown, so fields read before the failure are kept.
        MsgInfo parsedMessage = null;
        try {
            parsedMessage = MsgInfo.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (MsgInfo) e.getUnfinishedMessage();
            throw e.unwrapIOException();
        } finally {
            if (parsedMessage != null) {
                mergeFromMessage(parsedMessage);
            }
        }
        return this;
    }

    private MapField<String, Integer> internalGetAttributes() {
        return attributes_ == null
                ? MapField.emptyMapField(MsgInfoDescriptors.mapEntryDefault)
                : attributes_;
    }

    /**
     * Calls onChanged before any change, creates the map on first use, and replaces an immutable
     * map with a mutable copy so a built message keeps its own entries.
     */
    private MapField<String, Integer> internalGetMutableAttributes() {
        onChanged();
        if (attributes_ == null) {
            attributes_ = MapField.newMapField(MsgInfoDescriptors.mapEntryDefault);
        }
        if (!attributes_.isMutable()) {
            attributes_ = attributes_.copy();
        }
        return attributes_;
    }

    @Override
    public final MsgInfoBuilder setUnknownFields(
            UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final MsgInfoBuilder mergeUnknownFields(
            UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
    }

    /**
     * Stores the code and calls onChanged; the merge path is its only caller.
     */
    private MsgInfoBuilder setCode(int value) {

        code_ = value;
        onChanged();
        return this;
    }
}
