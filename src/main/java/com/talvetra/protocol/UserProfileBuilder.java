/*
 * Accumulates values for a MessageInfo and builds it. buildPartial copies the six private fields
 * into the message's sender, receiver, body, msgType, sendTime and extra, and build adds an
 * initialization check on the result. Values arrive through mergeMessageInfo, either directly, via
 * mergeFrom(Message) for MessageInfo sources, or via mergeFrom(CodedInputStream), which first
 * parses a whole message and then merges it. Most public overrides forward to private helpers that
 * call the GeneratedMessageV3.Builder base and narrow the return type, and each change calls
 * onChanged.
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

/**
 * Builder for {@link MessageInfo}.
 */
public final class UserProfileBuilder extends GeneratedMessageV3.Builder implements PacketOrBuilder {
    /**
     * These take whatever object the source message holds, a String or a ByteString, and pass it
     * unchanged into the built message.
     */
    private Object name = "";
    private Object alias = "";
    private Object signature = "";
    private int age;
    private long score;
    /**
     * A null value means no nested UserInfo has been merged yet; buildPartial passes it unchanged
     * to extra.
     */
    private UserInfo info = null;

    private UserProfileBuilder() {
        if (ProtoAccess.alwaysUseFieldBuilders()) {
            return;
        }

    }

    /**
     * Lets same-package code create a builder; the byte only selects this overload.
     */
    UserProfileBuilder(byte marker) {
        this();
    }

    private UserProfileBuilder(Object parent) {
        super(ProtoAccess.parentOf(parent));
        if (ProtoAccess.alwaysUseFieldBuilders()) {
            return;
        }

    }

    UserProfileBuilder(Object parent, byte marker) {
        this(parent);
    }

    private UserProfileBuilder setAge(int i) {
        this.age = i;
        onChanged();
        return this;
    }

    private UserProfileBuilder setScore(long value) {
        this.score = value;
        onChanged();
        return this;
    }

    /**
     * A MessageInfo source takes the typed merge; any other message goes to the base reflective
     * merge, which rejects messages of a different descriptor.
     */
    private UserProfileBuilder mergeFromMessage(Message other) {
        if (other instanceof MessageInfo) {
            return mergeMessageInfo((MessageInfo) other);
        }
        super.mergeFrom(other);
        return this;
    }

    private UserProfileBuilder setUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (UserProfileBuilder) super.setUnknownFieldsProto3(unknownFields);
    }

    /**
     * On failure, whatever the parser read before the error is still merged into this builder
     * before the exception is rethrown, so partial input is not lost. unwrapIOException rethrows
     * an underlying I/O error in its original type.
     */
    private UserProfileBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        MessageInfo unfinished = null;
        MessageInfo ret;
        try {
            try {
                ret = (MessageInfo) MessageInfo.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                unfinished = (MessageInfo) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
        } catch (Throwable t) {
            // keep whatever was parsed before the failure
            if (unfinished != null) {
                mergeMessageInfo(unfinished);
            }
            throw t;
        }
        if (ret != null) {
            mergeMessageInfo(ret);
        }
        return this;
    }

    private UserProfileBuilder clearFieldInternal(Descriptors.FieldDescriptor field) {
        return (UserProfileBuilder) super.clearField(field);
    }

    private UserProfileBuilder setRepeatedFieldInternal(Descriptors.FieldDescriptor field, int i, Object obj) {
        return (UserProfileBuilder) super.setRepeatedField(field, i, obj);
    }

    private UserProfileBuilder setFieldInternal(Descriptors.FieldDescriptor field, Object obj) {
        return (UserProfileBuilder) super.setField(field, obj);
    }

    private UserProfileBuilder clearOneofInternal(Descriptors.OneofDescriptor oneof) {
        return (UserProfileBuilder) super.clearOneof(oneof);
    }

    /**
     * The first extra is stored as is; any later one is combined with the current extra through a
     * UserInfo builder seeded from it, and buildPartial skips the initialization check.
     */
    private UserProfileBuilder mergeInfo(UserInfo userInfo) {
        if (this.info == null) {
            this.info = userInfo;
        } else {
            this.info = UserInfo.toBuilder2(this.info).mergeChatMessage(userInfo).buildPartial();
        }
        onChanged();
        return this;
    }

    /**
     * Resets the base builder state, including unknown fields, and then every field to the value a
     * new builder starts with.
     */
    private UserProfileBuilder clear2() {
        super.clear();
        this.name = "";
        this.alias = "";
        this.signature = "";
        this.age = 0;
        this.score = 0;
        this.info = null;
        return this;
    }

    private UserProfileBuilder mergeUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (UserProfileBuilder) super.mergeUnknownFields(unknownFields);
    }

    private UserProfileBuilder addRepeatedFieldInternal(Descriptors.FieldDescriptor field, Object obj) {
        return (UserProfileBuilder) super.addRepeatedField(field, obj);
    }

    /**
     * Throws an uninitialized-message exception when the built result reports that it is not
     * initialized.
     */
    private MessageInfo buildChecked() {
        MessageInfo result = buildPartial();
        if (result.isInitialized()) {
            return result;
        }
        throw newUninitializedMessageException(result);
    }

    @Override
    public final MessageInfo buildPartial() {
        // Works without an initialization check, and onBuilt afterwards tells the base builder
        // that a message was produced from its current state.
        MessageInfo userProfile = new MessageInfo(this, (byte) 0);
        userProfile.sender = this.name;
        userProfile.receiver = this.alias;
        userProfile.body = this.signature;
        userProfile.msgType = this.age;
        userProfile.sendTime = this.score;
        userProfile.extra = this.info;
        onBuilt();
        return userProfile;
    }

    /**
     * Empty strings and zero numbers in the source leave the builder's values untouched; for
     * example, a builder with age 3 keeps 3 when msgType is 0 but takes 7 when msgType is 7. The
     * emptiness check decodes through the getter, but the raw stored object is copied.
     */
    public final UserProfileBuilder mergeMessageInfo(MessageInfo messageInfo) {
        if (messageInfo == MessageInfo.getDefaultInstance()) {
            return this;
        }
        if (!messageInfo.getSender().isEmpty()) {
            this.name = messageInfo.sender;
            onChanged();
        }
        if (!messageInfo.getReceiver().isEmpty()) {
            this.alias = messageInfo.receiver;
            onChanged();
        }
        if (!messageInfo.getBody().isEmpty()) {
            this.signature = messageInfo.body;
            onChanged();
        }
        if (messageInfo.getMsgType() != 0) {
            setAge(messageInfo.getMsgType());
        }
        if (messageInfo.getSendTime() != 0) {
            setScore(messageInfo.getSendTime());
        }
        if (messageInfo.hasExtra()) {
            mergeInfo(messageInfo.getExtra());
        }
        // Unknown fields from the source are merged with, not substituted for, those already in
        // the builder.
        mergeUnknownFieldsInternal(messageInfo.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final UserProfileBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object obj) {
        return addRepeatedFieldInternal(field, obj);
    }

    @Override
    public final Message build() {
        return buildChecked();
    }


    @Override
    public final UserProfileBuilder clear() {
        return clear2();
    }

    @Override
    public final UserProfileBuilder clearField(Descriptors.FieldDescriptor field) {
        return clearFieldInternal(field);
    }

    @Override
    public final UserProfileBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final UserProfileBuilder clone() {
        return (UserProfileBuilder) super.clone();
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return MessageInfo.getDefaultInstance();
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return ProtoDescriptors.forwardDescriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.forwardAccessors.ensureFieldAccessorsInitialized(MessageInfo.class,
                UserProfileBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        // Reports true without checking any field.
        return true;
    }


    @Override
    public final UserProfileBuilder mergeFrom(Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final UserProfileBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final UserProfileBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final UserProfileBuilder setField(Descriptors.FieldDescriptor field, Object obj) {
        return setFieldInternal(field, obj);
    }

    @Override
    public final UserProfileBuilder setRepeatedField(Descriptors.FieldDescriptor field, int i, Object obj) {
        return setRepeatedFieldInternal(field, i, obj);
    }

    @Override
    public final UserProfileBuilder setUnknownFields(UnknownFieldSet unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }
}
