package com.talvetra.protocol;

import com.google.protobuf.as;
import com.google.protobuf.be;
import com.google.protobuf.bl;
import com.google.protobuf.by;
import com.google.protobuf.bz;
import com.google.protobuf.ec;
import com.google.protobuf.u;
import com.google.protobuf.x;

import java.io.IOException;

/**
 * Builder for Request messages on the sauth descriptor. Strings start empty, and size starts at 0
 * only through Java's int default, because the constructors never assign it.
 */
public final class RequestBuilder
        extends
        be.a_2
        implements
        PacketOrBuilder {

    private Object name;
    private Object value;
    private Object key;
    private int size;
    private Object label;

    private RequestBuilder() {
        name = "";
        value = "";
        key = "";
        label = "";
        boolean alwaysUseFieldBuilders = Request.alwaysUseFieldBuilders;
    }

    /**
     * The byte argument is ignored; it only gives package code an overload that reaches the
     * private constructor.
     */
    RequestBuilder(final byte marker) {
        this();
    }

    private RequestBuilder(
            final be.b_2 parent) {
        super(parent);
        name = "";
        value = "";
        key = "";
        label = "";
        boolean alwaysUseFieldBuilders = Request.alwaysUseFieldBuilders;
    }

    RequestBuilder(
            final be.b_2 parent,
            final byte marker) {
        this(parent);
    }

    /**
     * Resets the superclass state, then every field, including size, which the constructors leave
     * unassigned.
     */
    private RequestBuilder clearInternal() {
        super.clear_2();
        name = "";
        value = "";
        key = "";
        size = 0;
        label = "";
        return this;
    }

    @Override
    public final x.a_2 getDescriptorForType() {
        return ProtoDescriptors.sauthDescriptor;
    }

    @Override
    protected final be.g internalGetFieldAccessorTable() {
        return ProtoDescriptors.sauthAccessors
                .a(Request.class,
                        RequestBuilder.class);
    }

    private Request buildChecked() {
        final Request result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Field values are copied as stored, whether in String or byte form. This builder's own fields
     * are not reset here.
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
    public final by.a_2 clone() {
        return (RequestBuilder) super.clone_2();
    }

    private RequestBuilder setFieldInternal(
            final x.f_2 field,
            final Object value) {
        return (RequestBuilder) super.setField_2(field, value);
    }

    private RequestBuilder clearFieldInternal(
            final x.f_2 field) {
        return (RequestBuilder) super.clearField_2(field);
    }

    private RequestBuilder clearOneofInternal(
            final x.j oneof) {
        return (RequestBuilder) super.clearOneof_2(oneof);
    }

    private RequestBuilder setRepeatedFieldInternal(
            final x.f_2 field,
            final int index,
            final Object value) {
        return (RequestBuilder) super.setRepeatedField_2(field, index, value);
    }

    private RequestBuilder addRepeatedFieldInternal(
            final x.f_2 field,
            final Object value) {
        return (RequestBuilder) super.addRepeatedField_2(field, value);
    }

    /**
     * Only a Request takes the field-by-field merge; any other message goes to the superclass
     * merge.
     */
    private RequestBuilder mergeFromMessage(
            final by other) {
        if (other instanceof Request) {
            return mergeRequest((Request) other);
        } else {
            super.mergeFrom_5(other);
            return this;
        }
    }

    public final RequestBuilder mergeRequest(
            final Request other) {
        // Identity check: only the shared default instance is skipped. An equal but distinct empty
        // Request still runs the checks below and still calls onChanged at the end.
        if (other == Request.getDefaultInstance()) {
            return this;
        }
        // Calling getName first converts a byte-form field on other into a String and caches it,
        // so the copy below takes that String. Empty strings and size 0 count as unset and never
        // overwrite values already in this builder.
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
        if (other.getSize() != 0) {
            setSize(other.getSize());
        }
        if (!other.getLabel()
                .isEmpty()) {
            label = other.label;
            onChanged();
        }
        // Unknown fields from other are always merged, followed by one more onChanged.
        mergeUnknownFieldsInternal(other.unknownFields);
        onChanged();
        return this;
    }

    private RequestBuilder mergeFromStream(
            final u input,
            final as extensionRegistry)
            throws IOException {
        // The catch takes a message out of the exception before rethrowing. The finally block
        // merges it whenever it is non-null, so a failed parse can still change this builder.
        Request parsedMessage = null;
        try {
            parsedMessage = (Request) Request.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (bl e) {
            parsedMessage = (Request) e.a();
            throw e.b();
        } finally {
            if (parsedMessage != null) {
                mergeRequest(parsedMessage);
            }
        }
        return this;
    }

    private RequestBuilder setUnknownFieldsInternal(
            final ec unknownFields) {
        return (RequestBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    private RequestBuilder mergeUnknownFieldsInternal(
            final ec unknownFields) {
        return (RequestBuilder) super.mergeUnknownFields_2(unknownFields);
    }

    /**
     * No required fields are checked, so the builder always counts as initialized.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final by.a_2 mergeFrom(
            final u input,
            final as extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    private RequestBuilder setSize(final int value) {
        size = value;
        onChanged();
        return this;
    }

    @Override
    public final by getDefaultInstanceForType() {
        return Request.getDefaultInstance();
    }

    @Override
    public final be.a_2 addRepeatedField_2(final x.f_2 field, final Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    @Override
    public final by.a_2 addRepeatedField(final x.f_2 field, final Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    @Override
    public final by build() {
        return buildChecked();
    }

    @Override
    public final bz build_2() {
        return buildChecked();
    }

    @Override
    public final bz buildPartial_2() {
        return buildPartial();
    }

    @Override
    public final com.google.protobuf.a_2.a_3 clear_4() {
        return clearInternal();
    }

    @Override
    public final be.a_2 clear_2() {
        return clearInternal();
    }

    @Override
    public final by.a_2 clear() {
        return clearInternal();
    }

    @Override
    public final bz.a_2 clear_3() {
        return clearInternal();
    }

    @Override
    public final be.a_2 clearField_2(final x.f_2 field) {
        return clearFieldInternal(field);
    }

    @Override
    public final by.a_2 clearField(final x.f_2 field) {
        return clearFieldInternal(field);
    }

    @Override
    public final com.google.protobuf.a_2.a_3 clearOneof_3(final x.j oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final be.a_2 clearOneof_2(final x.j oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final by.a_2 clearOneof(final x.j oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final bz getDefaultInstanceForType_2() {
        return Request.getDefaultInstance();
    }

    @Override
    public final com.google.protobuf.a_2.a_3 mergeFrom_5(final by other) {
        return mergeFromMessage(other);
    }

    @Override
    public final com.google.protobuf.a_2.a_3 mergeFrom_2(final u input, final as extensionRegistry)
            throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final com.google.protobuf.b_2.a_2 mergeFrom_3(final u input, final as extensionRegistry)
            throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final by.a_2 mergeFrom(final by other) {
        return mergeFromMessage(other);
    }

    @Override
    public final bz.a_2 mergeFrom_4(final u input, final as extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final com.google.protobuf.a_2.a_3 mergeUnknownFields_3(final ec unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final be.a_2 mergeUnknownFields_2(final ec unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final by.a_2 mergeUnknownFields(final ec unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final be.a_2 setField_2(final x.f_2 field, final Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final by.a_2 setField(final x.f_2 field, final Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final be.a_2 setRepeatedField_2(final x.f_2 field, final int index, final Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final by.a_2 setRepeatedField(final x.f_2 field, final int index, final Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final be.a_2 setUnknownFields_2(final ec unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final by.a_2 setUnknownFields(final ec unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }

}
