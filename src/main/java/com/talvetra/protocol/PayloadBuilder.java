/*
 * Mutable builder for PayloadMessage that holds the same three proto3 fields, code, key and value,
 * plus the unknown-field set kept by the protobuf base builder. Values arrive through
 * mergeFromPayload, the stream merge or the reflective setField family. buildPartial copies them
 * into a new PayloadMessage, and build adds the initialization check. Each public override
 * forwards to a private helper that casts the base class's return value to PayloadBuilder so calls
 * can chain, and changes call onChanged so an attached parent builder learns of them.
 */
package com.talvetra.protocol;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class PayloadBuilder extends GeneratedMessageV3.Builder implements PacketOrBuilder {
    private int code;
    /**
     * Holds a String or a ByteString, copied as is from a merged message.
     */
    private Object key;
    private Object value;

    private PayloadBuilder() {
        this.key = "";
        this.value = "";
        boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    PayloadBuilder(byte marker) {
        this();
    }

    /**
     * A builder nested under a parent, found through ProtoAccess.parentOf, which receives
     * onChanged notices.
     */
    private PayloadBuilder(Object parent) {
        super(ProtoAccess.parentOf(parent));
        this.key = "";
        this.value = "";
        boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    PayloadBuilder(Object parent, byte marker) {
        this(parent);
    }

    /**
     * Resets the three fields to their proto3 defaults after the base class clears its own state.
     */
    private PayloadBuilder clearInternal() {
        super.clear();
        this.code = 0;
        this.key = "";
        this.value = "";
        return this;
    }

    private PayloadBuilder setCode(int i) {
        this.code = i;
        // Tells any parent builder that this builder changed.
        onChanged();
        return this;
    }

    private PayloadBuilder mergeUnknownFieldsInternal(UnknownFieldSet unknownFieldSet) {
        return (PayloadBuilder) super.mergeUnknownFields(unknownFieldSet);
    }

    private PayloadBuilder setUnknownFieldsInternal(UnknownFieldSet unknownFieldSet) {
        return (PayloadBuilder) super.setUnknownFieldsProto3(unknownFieldSet);
    }

    private PayloadBuilder mergeFromMessage(Message other) {
        // A PayloadMessage takes the direct field path; any other message falls back to the base
        // class's descriptor-driven merge.
        if (other instanceof PayloadMessage) {
            return mergeFromPayload((PayloadMessage) other);
        }
        super.mergeFrom(other);
        return this;
    }

    private PayloadBuilder mergeFromStream(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
            throws IOException {
        PayloadMessage payload = null;
        try {
            // Parses a whole PayloadMessage from the stream and merges it, rather than reading
            // tags into the builder directly.
            payload = (PayloadMessage) PayloadMessage.PARSER.parsePartialFrom(codedInputStream,
                    extensionRegistryLite);
        } catch (InvalidProtocolBufferException e) {
            // On a parse error the partly read message is kept and merged in the finally block
            // before the unwrapped IOException leaves, so fields read before the failure still
            // land in the builder.
            payload = (PayloadMessage) e.getUnfinishedMessage();
            throw e.unwrapIOException();
        } finally {
            if (payload != null) {
                mergeFromPayload(payload);
            }
        }
        return this;
    }

    private PayloadBuilder clearFieldInternal(Descriptors.FieldDescriptor fieldDescriptor) {
        return (PayloadBuilder) super.clearField(fieldDescriptor);
    }

    private PayloadBuilder setRepeatedFieldInternal(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
        return (PayloadBuilder) super.setRepeatedField(fieldDescriptor, i, obj);
    }

    private PayloadBuilder clearOneofInternal(Descriptors.OneofDescriptor oneof) {
        return (PayloadBuilder) super.clearOneof(oneof);
    }

    private PayloadBuilder addRepeatedFieldInternal(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
        return (PayloadBuilder) super.addRepeatedField(fieldDescriptor, obj);
    }

    private PayloadBuilder setFieldInternal(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
        return (PayloadBuilder) super.setField(fieldDescriptor, obj);
    }

    private PayloadMessage buildPartialChecked() {
        // Builds without checks, then throws an UninitializedMessageException if the result
        // reports missing fields.
        PayloadMessage result = buildPartial();
        if (result.isInitialized()) {
            return result;
        }
        throw newUninitializedMessageException(result);
    }

    public final PayloadBuilder mergeFromPayload(PayloadMessage payload) {
        // Merging the default instance changes nothing, so it returns early.
        if (payload == PayloadMessage.getDefaultInstance()) {
            return this;
        }
        // Proto3 merge, where only non-default values overwrite: with this builder at code 3 and
        // key "a", merging code 0 and key "b" leaves code 3 and sets key "b".
        if (payload.getCode() != 0) {
            setCode(payload.getCode());
        }
        if (!payload.getKey().isEmpty()) {
            // Copies the raw field, String or ByteString, without conversion.
            this.key = payload.key;
            onChanged();
        }
        if (!payload.getValue().isEmpty()) {
            this.value = payload.value;
            onChanged();
        }
        // Unknown fields from the payload are merged into the builder's own rather than replacing
        // them.
        mergeUnknownFieldsInternal(payload.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final PayloadMessage buildPartial() {
        // Copies the three fields into a new message without any initialization check; onBuilt
        // then tells the base builder that the current state has been built.
        PayloadMessage payload = new PayloadMessage(this, (byte) 0);
        payload.code = this.code;
        payload.key = this.key;
        payload.value = this.value;
        onBuilt();
        return payload;
    }


    @Override
    public final PayloadBuilder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
        return addRepeatedFieldInternal(fieldDescriptor, obj);
    }

    @Override
    public final PayloadBuilder clear() {
        return clearInternal();
    }

    @Override
    public final PayloadBuilder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
        return clearFieldInternal(fieldDescriptor);
    }

    @Override
    public final PayloadBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final Message build() {
        return buildPartialChecked();
    }

    @Override
    public final PayloadBuilder clone() {
        // Uses the base class's clone, then narrows the type for chaining.
        return (PayloadBuilder) super.clone();
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return PayloadMessage.getDefaultInstance();
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        // This descriptor pairs with the accessor table below, which reflection-based field access
        // uses.
        return ProtoDescriptors.sauthRetDescriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.sauthRetAccessors.ensureFieldAccessorsInitialized(PayloadMessage.class,
                PayloadBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        // No field is required, so a builder is always ready to build.
        return true;
    }

    @Override
    public final PayloadBuilder mergeFrom(Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final PayloadBuilder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
            throws IOException {
        return mergeFromStream(codedInputStream, extensionRegistryLite);
    }

    @Override
    public final PayloadBuilder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
        return mergeUnknownFieldsInternal(unknownFieldSet);
    }

    @Override
    public final PayloadBuilder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
        return setFieldInternal(fieldDescriptor, obj);
    }

    @Override
    public final PayloadBuilder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
        return setRepeatedFieldInternal(fieldDescriptor, i, obj);
    }

    @Override
    public final PayloadBuilder setUnknownFields(UnknownFieldSet unknownFieldSet) {
        return setUnknownFieldsInternal(unknownFieldSet);
    }

}
