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
 * Builder for Disconnect messages, tied to the ack descriptor and its accessor table. Fields start
 * at their defaults: empty text, code 0 and timestamp 0.
 */
public final class ResultBuilder
        extends be.a_2
        implements PacketOrBuilder {

    private Object text;
    private int code;
    private long timestamp;

    private ResultBuilder() {
        this.text = "";
        this.code = 0;
        boolean alwaysUseFieldBuilders = Disconnect.alwaysUseFieldBuilders;
    }

    /**
     * The byte argument is ignored; it only gives package code an overload that reaches the
     * private constructor.
     */
    ResultBuilder(final byte marker) {
        this();
    }

    private ResultBuilder(be.b_2 parent) {
        super(parent);
        this.text = "";
        this.code = 0;
        boolean alwaysUseFieldBuilders = Disconnect.alwaysUseFieldBuilders;
    }

    ResultBuilder(final be.b_2 parent, final byte marker) {
        this(parent);
    }

    /**
     * Resets the superclass state first, then puts every field back to its constructor default,
     * timestamp included.
     */
    private ResultBuilder clearInternal() {
        super.clear_2();
        text = "";
        code = 0;
        timestamp = 0L;
        return this;
    }

    @Override
    public final x.a_2 getDescriptorForType() {
        return ProtoDescriptors.ackDescriptor;
    }

    @Override
    protected final be.g internalGetFieldAccessorTable() {
        return ProtoDescriptors.ackAccessors.a(Disconnect.class, ResultBuilder.class);
    }

    /**
     * Throws when the partial result reports itself uninitialized; otherwise returns the same
     * object buildPartial made.
     */
    private Disconnect buildChecked() {
        final Disconnect result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final Disconnect buildPartial() {
        // Field values are copied as they stand, so text is handed over in whichever form it is
        // stored in. onBuilt runs only after all three copies.
        final Disconnect result = new Disconnect(this, (byte) 0);
        result.text = text;
        result.code = code;
        result.timestamp = timestamp;
        onBuilt();
        return result;
    }

    @Override
    public final by.a_2 clone() {
        return (ResultBuilder) super.clone_2();
    }

    private ResultBuilder setFieldInternal(
            final x.f_2 field,
            final Object value) {
        return (ResultBuilder) super.setField_2(field, value);
    }

    private ResultBuilder clearFieldInternal(
            final x.f_2 field) {
        return (ResultBuilder) super.clearField_2(field);
    }

    private ResultBuilder clearOneofInternal(
            final x.j oneof) {
        return (ResultBuilder) super.clearOneof_2(oneof);
    }

    private ResultBuilder setRepeatedFieldInternal(
            final x.f_2 field,
            final int index, final Object value) {
        return (ResultBuilder) super.setRepeatedField_2(field, index, value);
    }

    private ResultBuilder addRepeatedFieldInternal(
            final x.f_2 field,
            final Object value) {
        return (ResultBuilder) super.addRepeatedField_2(field, value);
    }

    /**
     * Only a Disconnect takes the field-by-field merge; any other message goes to the superclass
     * merge.
     */
    private ResultBuilder mergeFromMessage(final by other) {
        if (other instanceof Disconnect) {
            return mergeResult((Disconnect) other);
        } else {
            super.mergeFrom_5(other);
            return this;
        }
    }

    public final ResultBuilder mergeResult(
            final Disconnect other) {
        // Identity check: merging the shared default instance changes nothing, not even the
        // unknown fields.
        if (other == Disconnect.getDefaultInstance()) {
            return this;
        }
        // Empty text, code 0 and timestamp 0 count as unset and never overwrite this builder.
        // Example: a builder holding code 5 keeps 5 when merged with code 0, and becomes 7 when
        // merged with code 7.
        if (!other.getText().isEmpty()) {
            // The raw field is copied, not the String returned by getText.
            text = other.text;
            onChanged();
        }
        if (other.code != 0) {
            setCode(other.getCode());
        }
        if (other.getTimestamp() != 0L) {
            setTimestamp(other.getTimestamp());
        }
        // Unknown fields from other are always merged, and onChanged runs once more even if no
        // field was copied.
        mergeUnknownFieldsInternal(other.unknownFields);
        onChanged();
        return this;
    }

    private ResultBuilder mergeFromStream(
            final u input,
            final as extensionRegistry)
            throws IOException {
        // The catch takes a message out of the exception before rethrowing. The finally block
        // merges it whenever it is non-null, so a failed parse can still change this builder.
        Disconnect parsedMessage = null;
        try {
            parsedMessage = (Disconnect) Disconnect.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (bl e) {
            parsedMessage = (Disconnect) e.a();
            throw e.b();
        } finally {
            if (parsedMessage != null) {
                mergeResult(parsedMessage);
            }
        }
        return this;
    }

    private ResultBuilder setUnknownFieldsInternal(
            final ec unknownFields) {
        return (ResultBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    private ResultBuilder mergeUnknownFieldsInternal(
            final ec unknownFields) {
        return (ResultBuilder) super.mergeUnknownFields_2(unknownFields);
    }

    /**
     * No required fields are checked, so the builder always counts as initialized.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final by.a_2 mergeFrom(u input, as extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    /**
     * Each setter stores the value and then calls onChanged.
     */
    private ResultBuilder setCode(final int value) {
        this.code = value;
        onChanged();
        return this;
    }

    @Override
    public final by getDefaultInstanceForType() {
        return Disconnect.getDefaultInstance();
    }

    private ResultBuilder setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
        onChanged();
        return this;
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
        return Disconnect.getDefaultInstance();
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
