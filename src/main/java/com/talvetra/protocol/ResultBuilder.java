/*
 * Builder for the Disconnect message. Its own fields text, code and timestamp are copied into
 * Disconnect's message, reConn and time fields by buildPartial. Values come from mergeResult, from
 * mergeFromStream (which parses with Disconnect.PARSER and merges even a partial result on
 * failure), or from the generic descriptor-based setters, which delegate to private helpers that
 * call the superclass and cast back. Mutators call onChanged so that an attached parent builder is
 * notified. The accessor table and descriptor come from the ack entries of ProtoDescriptors.
 */
package com.talvetra.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;

import java.io.IOException;

public final class ResultBuilder
        extends GeneratedMessageV3.Builder
        implements PacketOrBuilder {

    /**
     * Copied into Disconnect.message. It holds whatever object form other.message had when
     * mergeResult copied it.
     */
    private Object text;
    private int code;
    /**
     * Not assigned in the constructors, so it starts at the Java default of 0L, which is also its
     * cleared value.
     */
    private long timestamp;

    private ResultBuilder() {
        this.text = "";
        this.code = 0;
        boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    ResultBuilder(final byte marker) {
        this();
    }

    /**
     * Builder attached to a parent. The parent object is converted by ProtoAccess.parentOf before
     * it reaches the superclass.
     */
    private ResultBuilder(Object parent) {
        super(ProtoAccess.parentOf(parent));
        this.text = "";
        this.code = 0;
        boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    ResultBuilder(final Object parent, final byte marker) {
        this(parent);
    }

    /**
     * Also clears unknown fields through super.clear(), leaving the builder equal to a fresh one.
     */
    private ResultBuilder clearInternal() {
        super.clear();
        text = "";
        code = 0;
        timestamp = 0L;
        return this;
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return ProtoDescriptors.ackDescriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Pairs the ack accessor table with Disconnect and this builder, so the reflective
        // setField and clearField resolve to the right fields.
        return ProtoDescriptors.ackAccessors.ensureFieldAccessorsInitialized(Disconnect.class, ResultBuilder.class);
    }

    /**
     * Disconnect's initialization check decides whether this throws.
     */
    private Disconnect buildChecked() {
        final Disconnect result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Field names differ between the two classes: text becomes message, code becomes reConn, and
     * timestamp becomes time. The result is not validated, and the builder stays usable.
     */
    @Override
    public final Disconnect buildPartial() {
        final Disconnect result = new Disconnect(this, (byte) 0);
        result.message = text;
        result.reConn = code;
        result.time = timestamp;
        onBuilt();
        return result;
    }

    @Override
    public final ResultBuilder clone() {
        return (ResultBuilder) super.clone();
    }

    private ResultBuilder setFieldInternal(
            final Descriptors.FieldDescriptor field,
            final Object value) {
        return (ResultBuilder) super.setField(field, value);
    }

    private ResultBuilder clearFieldInternal(
            final Descriptors.FieldDescriptor field) {
        return (ResultBuilder) super.clearField(field);
    }

    private ResultBuilder clearOneofInternal(
            final Descriptors.OneofDescriptor oneof) {
        return (ResultBuilder) super.clearOneof(oneof);
    }

    private ResultBuilder setRepeatedFieldInternal(
            final Descriptors.FieldDescriptor field,
            final int index, final Object value) {
        return (ResultBuilder) super.setRepeatedField(field, index, value);
    }

    private ResultBuilder addRepeatedFieldInternal(
            final Descriptors.FieldDescriptor field,
            final Object value) {
        return (ResultBuilder) super.addRepeatedField(field, value);
    }

    /**
     * A Disconnect is merged field by field. Any other message goes through the generic superclass
     * merge.
     */
    private ResultBuilder mergeFromMessage(final Message other) {
        if (other instanceof Disconnect) {
            return mergeResult((Disconnect) other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    /**
     * Proto3 merge: an empty message, a zero reConn or a zero time in other leaves the matching
     * builder value unchanged. For example, with code 2 here and reConn 0 in other, code stays 2.
     * Unknown fields are merged, not replaced.
     */
    public final ResultBuilder mergeResult(
            final Disconnect other) {
        // Merging the default instance is a no-op and skips onChanged.
        if (other == Disconnect.getDefaultInstance()) {
            return this;
        }
        if (!other.getMessage().isEmpty()) {
            text = other.message;
            onChanged();
        }
        if (other.reConn != 0) {
            setCode(other.getReConn());
        }
        if (other.getTime() != 0L) {
            setTimestamp(other.getTime());
        }
        mergeUnknownFieldsInternal(other.getUnknownFields());
        onChanged();
        return this;
    }

    /**
     * Parses a full Disconnect and merges it in. On a parse error, the partial message from the
     * exception is merged in the finally block before the underlying IOException, or the parse
     * exception itself, is rethrown.
     */
    private ResultBuilder mergeFromStream(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Disconnect parsedMessage = null;
        try {
            parsedMessage = (Disconnect) Disconnect.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Disconnect) e.getUnfinishedMessage();
            throw e.unwrapIOException();
        } finally {
            if (parsedMessage != null) {
                mergeResult(parsedMessage);
            }
        }
        return this;
    }

    /**
     * Replaces the builder's unknown fields entirely, using the proto3 variant.
     */
    private ResultBuilder setUnknownFieldsInternal(
            final UnknownFieldSet unknownFields) {
        return (ResultBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    private ResultBuilder mergeUnknownFieldsInternal(
            final UnknownFieldSet unknownFields) {
        return (ResultBuilder) super.mergeUnknownFields(unknownFields);
    }

    /**
     * Always true: the builder never blocks a build.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final ResultBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    /**
     * Private: outside code can set code only through merging or the descriptor-based setField.
     */
    private ResultBuilder setCode(final int value) {
        this.code = value;
        onChanged();
        return this;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return Disconnect.getDefaultInstance();
    }

    /**
     * Private, like setCode. It is reached only from mergeResult when the other message has a
     * non-zero time.
     */
    private ResultBuilder setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        onChanged();
        return this;
    }

    @Override
    public final ResultBuilder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    /**
     * Declared to return Message, so callers need a cast to Disconnect.
     */
    @Override
    public final Message build() {
        return buildChecked();
    }

    @Override
    public final ResultBuilder clear() {
        return clearInternal();
    }

    @Override
    public final ResultBuilder clearField(final Descriptors.FieldDescriptor field) {
        return clearFieldInternal(field);
    }

    @Override
    public final ResultBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final ResultBuilder mergeFrom(final Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final ResultBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final ResultBuilder setField(final Descriptors.FieldDescriptor field, final Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final ResultBuilder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final ResultBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }

}
