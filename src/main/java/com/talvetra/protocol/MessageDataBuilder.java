/*
 * Accumulates the five scalar fields of a MessageData message (sender, receiver, body, sendTime,
 * msgType) and turns them into a MessageData through buildPartial or build. Values arrive in three
 * ways: by merging another message, by parsing a CodedInputStream through MessageData.PARSER and
 * merging the result, or through the descriptor-based setters inherited from
 * GeneratedMessageV3.Builder. Each public override delegates to a private helper, and the
 * reflective helpers forward to the superclass. Every change calls onChanged so that an attached
 * parent builder, when one was given, is told the builder was modified.
 */
package com.talvetra.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class MessageDataBuilder extends GeneratedMessageV3.Builder<MessageDataBuilder> implements PacketOrBuilder {
    private long sendTime;
    /**
     * Sender, body and receiver are held as Object so they can carry either a String or the raw
     * value copied from a MessageData's underscore fields; buildPartial passes them through
     * unchanged.
     */
    private Object sender;
    private Object body;
    private Object receiver;
    private int msgType;

    /**
     * Starts the string fields at the empty string, the proto3 default; sendTime and msgType keep
     * the Java default of zero.
     */
    private MessageDataBuilder() {
        this.sender = "";
        this.receiver = "";
        this.body = "";
    }

    MessageDataBuilder(byte marker) {
        this();
    }

    /**
     * The parent is first converted by ProtoAccess.parentOf before being handed to the superclass,
     * and the string fields start empty as in the no-argument constructor.
     */
    private MessageDataBuilder(Object parent) {
        super(ProtoAccess.parentOf(parent));
        this.sender = "";
        this.receiver = "";
        this.body = "";
    }

    MessageDataBuilder(Object parent, byte marker) {
        this(parent);
    }

    /**
     * Records the value and calls onChanged so any attached parent sees the builder as modified.
     */
    private MessageDataBuilder setMsgType(int value) {
        this.msgType = value;
        onChanged();
        return this;
    }

    private MessageDataBuilder setSendTime(long value) {
        this.sendTime = value;
        onChanged();
        return this;
    }

    /**
     * Uses the typed merge when the argument is a MessageData; any other Message goes through the
     * superclass's descriptor-driven merge.
     */
    private MessageDataBuilder mergeFromMessage(Message other) {
        if (other instanceof MessageData) {
            return mergeFromMessage((MessageData) other);
        }
        super.mergeFrom(other);
        return this;
    }

    private MessageDataBuilder setUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (MessageDataBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    // Merges a parsed message; on a parse error the partially read message is still merged.
    private MessageDataBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        MessageData partialMessage = null;
        MessageData parsedMessage;
        try {
            // The inner handler captures the partially parsed message before rethrowing, so the
            // outer handler can merge it. unwrapIOException rethrows the underlying IOException
            // when one caused the parse failure.
            try {
                parsedMessage = (MessageData) MessageData.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                partialMessage = (MessageData) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
        } catch (Throwable th) {
            if (partialMessage != null) {
                mergeFromMessage(partialMessage);
            }
            throw th;
        }
        // A null result from the parser leaves the builder unchanged.
        if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
        }
        return this;
    }

    private MessageDataBuilder clearFieldInternal(Descriptors.FieldDescriptor field) {
        return (MessageDataBuilder) super.clearField(field);
    }

    private MessageDataBuilder setRepeatedFieldInternal(Descriptors.FieldDescriptor field, int index, Object value) {
        return (MessageDataBuilder) super.setRepeatedField(field, index, value);
    }

    private MessageDataBuilder setFieldInternal(Descriptors.FieldDescriptor field, Object value) {
        return (MessageDataBuilder) super.setField(field, value);
    }

    private MessageDataBuilder clearOneofInternal(Descriptors.OneofDescriptor oneof) {
        return (MessageDataBuilder) super.clearOneof(oneof);
    }

    /**
     * Resets the superclass state first, then every field back to the empty string or zero,
     * matching a freshly constructed builder.
     */
    private MessageDataBuilder clearAll() {
        super.clear();
        this.sender = "";
        this.receiver = "";
        this.sendTime = 0L;
        this.body = "";
        this.msgType = 0;
        return this;
    }

    private MessageDataBuilder mergeUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (MessageDataBuilder) super.mergeUnknownFields(unknownFields);
    }

    private MessageDataBuilder addRepeatedFieldInternal(Descriptors.FieldDescriptor field, Object value) {
        return (MessageDataBuilder) super.addRepeatedField(field, value);
    }

    /**
     * This is the build() path. Unlike buildPartial, it rejects a result whose isInitialized is
     * false by throwing the exception from newUninitializedMessageException.
     */
    private MessageData buildChecked() {
        MessageData result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final MessageData buildPartial() {
        // Field values are copied by reference into the new message, and onBuilt is called
        // afterwards.
        MessageData result = new MessageData(this);
        result.sender_ = this.sender;
        result.receiver_ = this.receiver;
        result.sendTime_ = this.sendTime;
        result.body_ = this.body;
        result.msgType_ = this.msgType;
        onBuilt();
        return result;
    }

    public final MessageDataBuilder mergeFromMessage(MessageData other) {
        // Applies the proto3 merge rule: only non-default values in other overwrite this builder,
        // so empty strings and zero numbers are skipped. For example, with this sender "a", other
        // sender "" and other sendTime 5, sender stays "a" and sendTime becomes 5. The default
        // instance is skipped outright.
        if (other == MessageData.getDefaultInstance()) {
            return this;
        }
        if (!other.getSender().isEmpty()) {
            // Copies the raw sender_ field rather than the getter's result, keeping whatever
            // representation other currently holds.
            this.sender = other.sender_;
            onChanged();
        }
        if (!other.getReceiver().isEmpty()) {
            this.receiver = other.receiver_;
            onChanged();
        }
        if (other.getSendTime() != 0L) {
            setSendTime(other.getSendTime());
        }
        if (!other.getBody().isEmpty()) {
            this.body = other.body_;
            onChanged();
        }
        if (other.getMsgType() != 0) {
            setMsgType(other.getMsgType());
        }
        // Merges the unknown fields rather than replacing them, so both sets survive.
        mergeUnknownFieldsInternal(other.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final MessageDataBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    @Override
    public final MessageData build() {
        return buildChecked();
    }

    @Override
    public final MessageDataBuilder clear() {
        return clearAll();
    }

    @Override
    public final MessageDataBuilder clearField(Descriptors.FieldDescriptor field) {
        return clearFieldInternal(field);
    }

    @Override
    public final MessageDataBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final MessageDataBuilder clone() {
        return (MessageDataBuilder) super.clone();
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return MessageData.getDefaultInstance();
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        // Reflective operations such as setField and clearField resolve fields against this
        // descriptor and the accessor table below.
        return ProtoDescriptors.notifyV2Descriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.notifyV2Accessors.ensureFieldAccessorsInitialized(MessageData.class, MessageDataBuilder.class);
    }

    /**
     * Always true because the builder applies no required-field check itself; build instead relies
     * on the built MessageData's isInitialized.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final MessageDataBuilder mergeFrom(Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final MessageDataBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final MessageDataBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final MessageDataBuilder setField(Descriptors.FieldDescriptor field, Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final MessageDataBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final MessageDataBuilder setUnknownFields(UnknownFieldSet unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }
}
