/*
 * Mutable builder for Request that mirrors its five fields and, through the superclass, its
 * unknown fields. Values arrive in three ways: by merging another Request through mergeRequest, by
 * parsing a stream through mergeFromStream using Request.PARSER, or by the generic
 * descriptor-based setters, each of which delegates to a private helper that calls the superclass
 * and casts back to this type. build and buildPartial copy the current field objects into a new
 * Request through its package-visible builder constructor. Mutators call onChanged so that a
 * parent builder, if any, is notified.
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

public final class RequestBuilder
        extends
        GeneratedMessageV3.Builder
        implements
        PacketOrBuilder {

    /**
     * Holds a String or a ByteString, whichever form was copied in by mergeRequest.
     */
    private Object name;
    private Object value;
    private Object key;
    private int size;
    private Object label;

    /**
     * Standalone builder with no parent. String fields start empty, and size keeps its Java
     * default of 0. The local flag is read but not stored.
     */
    private RequestBuilder() {
        name = "";
        value = "";
        key = "";
        label = "";
        boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    /**
     * Package-visible entry used by Request.toBuilder. The byte argument is ignored.
     */
    RequestBuilder(final byte marker) {
        this();
    }

    /**
     * Builder attached to a parent, used by Request.newBuilderForType(BuilderParent). The parent
     * object is converted by ProtoAccess.parentOf before it reaches the superclass.
     */
    private RequestBuilder(
            final Object parent) {
        super(ProtoAccess.parentOf(parent));
        name = "";
        value = "";
        key = "";
        label = "";
        boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    RequestBuilder(
            final Object parent,
            final byte marker) {
        this(parent);
    }

    /**
     * super.clear() resets the unknown fields, and the lines after it restore each field to its
     * proto3 default, matching the state of Request.getDefaultInstance().
     */
    private RequestBuilder clearInternal() {
        super.clear();
        name = "";
        value = "";
        key = "";
        size = 0;
        label = "";
        return this;
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return ProtoDescriptors.sauthDescriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.sauthAccessors
                .ensureFieldAccessorsInitialized(Request.class,
                        RequestBuilder.class);
    }

    /**
     * Validates the result after building. Request.isInitialized always returns true, so in
     * practice this returns the same object as buildPartial.
     */
    private Request buildChecked() {
        final Request result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * No validation is done here. The builder keeps its state after building, so it can keep being
     * changed and built again. Unknown fields reach the Request through the superclass constructor
     * that receives this builder.
     */
    @Override
    public final Request buildPartial() {
        final Request result = new Request(this, (byte) 0);
        result.name = name;
        result.value = value;
        result.key = key;
        result.size = size;
        result.label = label;
        onBuilt();
        return result;
    }

    @Override
    public final RequestBuilder clone() {
        return (RequestBuilder) super.clone();
    }

    private RequestBuilder setFieldInternal(
            final Descriptors.FieldDescriptor field,
            final Object value) {
        return (RequestBuilder) super.setField(field, value);
    }

    private RequestBuilder clearFieldInternal(
            final Descriptors.FieldDescriptor field) {
        return (RequestBuilder) super.clearField(field);
    }

    private RequestBuilder clearOneofInternal(
            final Descriptors.OneofDescriptor oneof) {
        return (RequestBuilder) super.clearOneof(oneof);
    }

    private RequestBuilder setRepeatedFieldInternal(
            final Descriptors.FieldDescriptor field,
            final int index,
            final Object value) {
        return (RequestBuilder) super.setRepeatedField(field, index, value);
    }

    private RequestBuilder addRepeatedFieldInternal(
            final Descriptors.FieldDescriptor field,
            final Object value) {
        return (RequestBuilder) super.addRepeatedField(field, value);
    }

    /**
     * A Request is merged field by field. Any other message goes through the generic
     * descriptor-based merge in the superclass.
     */
    private RequestBuilder mergeFromMessage(
            final Message other) {
        if (other instanceof Request) {
            return mergeRequest((Request) other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    /**
     * Proto3 merge: only non-default fields of other overwrite this builder. For example, with
     * size 7 here and 0 in other, size stays 7; with "a" here and "b" in other, name becomes "b".
     * Calling getName() first also leaves other.name holding the decoded String, which is the form
     * copied. Unknown fields are merged rather than replaced.
     */
    public final RequestBuilder mergeRequest(
            final Request other) {
        // Merging the default instance changes nothing, so it returns early without calling
        // onChanged.
        if (other == Request.getDefaultInstance()) {
            return this;
        }
        if (!other.getName()
                .isEmpty()) {
            name = other.name;
            onChanged();
        }
        if (!other.getValue()
                .isEmpty()) {
            value = other.value;
            onChanged();
        }
        if (!other.getKey()
                .isEmpty()) {
            key = other.key;
            onChanged();
        }
        // Goes through setSize so that onChanged runs, just as it does for the string fields.
        if (other.getSize() != 0) {
            setSize(other.getSize());
        }
        if (!other.getLabel()
                .isEmpty()) {
            label = other.label;
            onChanged();
        }
        mergeUnknownFieldsInternal(other.getUnknownFields());
        onChanged();
        return this;
    }

    /**
     * Parses a complete Request and merges it in. If parsing fails, the partial message attached
     * to the exception is still merged in the finally block, so this builder keeps any fields read
     * before the error. The thrown IOException is the underlying one when there is one, and
     * otherwise the parse exception itself.
     */
    private RequestBuilder mergeFromStream(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Request parsedMessage = null;
        try {
            parsedMessage = (Request) Request.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Request) e.getUnfinishedMessage();
            throw e.unwrapIOException();
        } finally {
            if (parsedMessage != null) {
                mergeRequest(parsedMessage);
            }
        }
        return this;
    }

    /**
     * Uses the proto3 variant, which replaces the builder's unknown fields with the given set.
     */
    private RequestBuilder setUnknownFieldsInternal(
            final UnknownFieldSet unknownFields) {
        return (RequestBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    private RequestBuilder mergeUnknownFieldsInternal(
            final UnknownFieldSet unknownFields) {
        return (RequestBuilder) super.mergeUnknownFields(unknownFields);
    }

    /**
     * No required fields, so the builder is always ready to build.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final RequestBuilder mergeFrom(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    /**
     * Private: outside code can set size only through mergeRequest, mergeFrom or the
     * descriptor-based setField.
     */
    private RequestBuilder setSize(final int value) {
        size = value;
        onChanged();
        return this;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return Request.getDefaultInstance();
    }

    @Override
    public final RequestBuilder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    /**
     * Declared to return Message, so callers need a cast to Request.
     */
    @Override
    public final Message build() {
        return buildChecked();
    }

    @Override
    public final RequestBuilder clear() {
        return clearInternal();
    }

    @Override
    public final RequestBuilder clearField(final Descriptors.FieldDescriptor field) {
        return clearFieldInternal(field);
    }

    @Override
    public final RequestBuilder clearOneof(final Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final RequestBuilder mergeFrom(final Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final RequestBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final RequestBuilder setField(final Descriptors.FieldDescriptor field, final Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final RequestBuilder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final RequestBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }

}
