package com.talvetra.protocol;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Builder whose state is copied into a UserInfo by buildPartial; each builder field lands in a
 * UserInfo field with a different name (msgId into alias, from into signature, and so on).
 */
public final class ChatMessageBuilder2 extends GeneratedMessageV3.Builder implements PacketOrBuilder {
    private int msgType;
    private int status;
    private int flags;
    private int priority;
    private int retryCount;
    private MapField attributes;
    private long timestamp;
    private long seq;
    private boolean read;
    private boolean deleted;
    private Object msgId = "";
    private Object from = "";
    private Object to = "";
    private Object content = "";
    private Object subject = "";
    private Object extraInfo = "";

    private ChatMessageBuilder2() {
        boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    /**
     * Package-private entry point; the unused byte only gives it a signature distinct from the
     * private constructor.
     */
    ChatMessageBuilder2(byte dummy) {
        this();
    }

    private ChatMessageBuilder2(Object parent) {
        super(ProtoAccess.parentOf(parent));
        boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
    }

    /**
     * Same as the byte constructor, but for a builder nested under a parent, which onChanged
     * notifies.
     */
    ChatMessageBuilder2(Object parent, byte dummy) {
        this(parent);
    }

    private ChatMessageBuilder2 setMsgType(int value) {
        this.msgType = value;
        onChanged();
        return this;
    }

    private ChatMessageBuilder2 setTimestamp(long value) {
        this.timestamp = value;
        onChanged();
        return this;
    }

    /**
     * A UserInfo is merged field by field; any other Message goes to the generic reflective merge
     * in the superclass.
     */
    private ChatMessageBuilder2 mergeFromMessage(Message other) {
        if (other instanceof UserInfo) {
            return mergeChatMessage((UserInfo) other);
        }
        super.mergeFrom(other);
        return this;
    }

    private ChatMessageBuilder2 setUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (ChatMessageBuilder2) super.setUnknownFieldsProto3(unknownFields);
    }

    /**
     * Fields read before a failure still reach this builder: the finally block merges whatever
     * message parsePartialFrom holds by then, and the exception keeps propagating.
     */
    private ChatMessageBuilder2 mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        UserInfo parsePartialFrom = null;
        try {
            try {
                parsePartialFrom = (UserInfo) UserInfo.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsePartialFrom = (UserInfo) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
        } finally {
            // Null when nothing could be recovered, so nothing is merged.
            if (parsePartialFrom != null) {
                mergeChatMessage(parsePartialFrom);
            }
        }
        return this;
    }

    private ChatMessageBuilder2 clearFieldInternal(Descriptors.FieldDescriptor field) {
        return (ChatMessageBuilder2) super.clearField(field);
    }

    private ChatMessageBuilder2 setRepeatedFieldInternal(Descriptors.FieldDescriptor field, int index, Object value) {
        return (ChatMessageBuilder2) super.setRepeatedField(field, index, value);
    }

    private ChatMessageBuilder2 setFieldInternal(Descriptors.FieldDescriptor field, Object value) {
        return (ChatMessageBuilder2) super.setField(field, value);
    }

    private ChatMessageBuilder2 clearOneofInternal(Descriptors.OneofDescriptor oneof) {
        return (ChatMessageBuilder2) super.clearOneof(oneof);
    }

    private ChatMessageBuilder2 setRead(boolean value) {
        this.read = value;
        onChanged();
        return this;
    }

    /**
     * Resets every field to its proto3 default: empty strings, zeros and false.
     */
    private ChatMessageBuilder2 clearAll() {
        super.clear();
        this.msgId = "";
        this.from = "";
        this.to = "";
        this.msgType = 0;
        this.content = "";
        this.subject = "";
        this.status = 0;
        this.extraInfo = "";
        this.flags = 0;
        this.priority = 0;
        this.retryCount = 0;
        // Reached through getAttributesMutable, which creates the map field if it is absent and
        // calls onChanged.
        getAttributesMutable().clear();
        this.timestamp = 0L;
        this.seq = 0L;
        this.read = false;
        this.deleted = false;
        return this;
    }

    private ChatMessageBuilder2 setStatus(int value) {
        this.status = value;
        onChanged();
        return this;
    }

    private ChatMessageBuilder2 setSeq(long value) {
        this.seq = value;
        onChanged();
        return this;
    }

    private ChatMessageBuilder2 mergeUnknownFieldsInternal(UnknownFieldSet unknownFields) {
        return (ChatMessageBuilder2) super.mergeUnknownFields(unknownFields);
    }

    private ChatMessageBuilder2 addRepeatedFieldInternal(Descriptors.FieldDescriptor field, Object value) {
        return (ChatMessageBuilder2) super.addRepeatedField(field, value);
    }

    private ChatMessageBuilder2 setDeleted(boolean value) {
        this.deleted = value;
        onChanged();
        return this;
    }

    /**
     * build() path: buildPartial never validates, so the initialization check happens only here,
     * and it throws instead of returning the message.
     */
    private UserInfo buildChecked() {
        UserInfo result = buildPartial();
        if (result.isInitialized()) {
            return result;
        }
        throw newUninitializedMessageException(result);
    }

    private ChatMessageBuilder2 setFlags(int value) {
        this.flags = value;
        onChanged();
        return this;
    }

    /**
     * Until a mutable map is requested, no field is stored; each call builds a fresh map field
     * from the shared default entry.
     */
    private MapField getAttributesReadOnly() {
        return this.attributes == null ? MapField.emptyMapField(ChatMessageDescriptors.mapEntryDefault) : this.attributes;
    }

    private ChatMessageBuilder2 setPriority(int value) {
        this.priority = value;
        onChanged();
        return this;
    }

    /**
     * Calls onChanged even when the caller only reads, because any caller may write through the
     * returned map.
     */
    private MapField getAttributesMutable() {
        onChanged();
        if (this.attributes == null) {
            this.attributes = MapField.newMapField(ChatMessageDescriptors.mapEntryDefault);
        }
        // The stored map field may be replaced here, so callers must use the returned object
        // rather than a reference held from earlier.
        if (!this.attributes.isMutable()) {
            this.attributes = this.attributes.copy();
        }
        return this.attributes;
    }

    private ChatMessageBuilder2 setRetryCount(int value) {
        this.retryCount = value;
        onChanged();
        return this;
    }

    /**
     * Builds without validation; the message's fields are assigned straight from this builder's
     * fields.
     */
    @Override
    public final UserInfo buildPartial() {
        UserInfo chatMessage = new UserInfo(this, (byte) 0);
        chatMessage.alias = this.msgId;
        chatMessage.signature = this.from;
        chatMessage.city = this.to;
        chatMessage.age = this.msgType;
        chatMessage.avatar = this.content;
        chatMessage.motto = this.subject;
        chatMessage.gender = this.status;
        chatMessage.email = this.extraInfo;
        chatMessage.level = this.flags;
        chatMessage.score = this.priority;
        chatMessage.rank = this.retryCount;
        // The message gets the very MapField object this builder stores (or a fresh fallback), not
        // a separate map.
        chatMessage.tags = getAttributesReadOnly();
        chatMessage.tags.makeImmutable();
        chatMessage.createTime = this.timestamp;
        chatMessage.updateTime = this.seq;
        chatMessage.verified = this.read;
        chatMessage.active = this.deleted;
        chatMessage.name = 0;
        onBuilt();
        return chatMessage;
    }

    /**
     * Proto3-style merge. A value is copied only when the getter tested before it returns
     * non-zero, non-empty or true, so a default in the source leaves the builder's current value
     * in place.
     */
    public final ChatMessageBuilder2 mergeChatMessage(UserInfo chatMessage) {
        // Identity check: merging the shared default instance returns at once, skipping unknown
        // fields and onChanged.
        if (chatMessage == UserInfo.getDefaultInstance()) {
            return this;
        }
        if (!chatMessage.getName().isEmpty()) {
            this.msgId = chatMessage.alias;
            onChanged();
        }
        if (!chatMessage.getAlias().isEmpty()) {
            this.from = chatMessage.signature;
            onChanged();
        }
        if (!chatMessage.getSignature().isEmpty()) {
            this.to = chatMessage.city;
            onChanged();
        }
        if (chatMessage.getAge() != 0) {
            setMsgType(chatMessage.getAge());
        }
        if (!chatMessage.getCity().isEmpty()) {
            this.content = chatMessage.avatar;
            onChanged();
        }
        if (!chatMessage.getAvatar().isEmpty()) {
            this.subject = chatMessage.motto;
            onChanged();
        }
        if (chatMessage.getGender() != 0) {
            setStatus(chatMessage.getGender());
        }
        if (!chatMessage.getEmail().isEmpty()) {
            this.extraInfo = chatMessage.email;
            onChanged();
        }
        if (chatMessage.getLevel() != 0) {
            setFlags(chatMessage.getLevel());
        }
        if (chatMessage.getScore() != 0) {
            setPriority(chatMessage.getScore());
        }
        if (chatMessage.getRank() != 0) {
            setRetryCount(chatMessage.getRank());
        }
        // Merged into the existing map, not replaced, so keys this builder already holds survive
        // unless the source carries them.
        getAttributesMutable().mergeFrom(chatMessage.internalGetTags());
        if (chatMessage.getCreateTime() != 0) {
            setTimestamp(chatMessage.getCreateTime());
        }
        if (chatMessage.getUpdateTime() != 0) {
            setSeq(chatMessage.getUpdateTime());
        }
        // Only true is copied, so a merge can never reset read or deleted to false; use the
        // setters or clear for that.
        if (chatMessage.isVerified()) {
            setRead(chatMessage.isVerified());
        }
        if (chatMessage.isActive()) {
            setDeleted(chatMessage.isActive());
        }
        // The source's unknown fields are added to this builder's, not swapped in.
        mergeUnknownFieldsInternal(chatMessage.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final ChatMessageBuilder2 addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return addRepeatedFieldInternal(field, value);
    }

    @Override
    public final Message build() {
        return buildChecked();
    }

    @Override
    public final ChatMessageBuilder2 clear() {
        return clearAll();
    }

    @Override
    public final ChatMessageBuilder2 clearField(Descriptors.FieldDescriptor field) {
        return clearFieldInternal(field);
    }

    @Override
    public final ChatMessageBuilder2 clearOneof(Descriptors.OneofDescriptor oneof) {
        return clearOneofInternal(oneof);
    }

    @Override
    public final ChatMessageBuilder2 clone() {
        return (ChatMessageBuilder2) super.clone();
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return UserInfo.getDefaultInstance();
    }

    /**
     * Must name the same message type as the accessor table below, or reflective access will fail
     * to match the descriptor.
     */
    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return ProtoDescriptors.notificationDescriptor;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.notificationAccessors.ensureFieldAccessorsInitialized(UserInfo.class, ChatMessageBuilder2.class);
    }

    /**
     * Field 12 is the only map field; any other number throws.
     */
    @Override
    protected final MapField internalGetMapField(int number) {
        switch (number) {
            case 12:
                return getAttributesReadOnly();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    @Override
    protected final MapField internalGetMutableMapField(int number) {
        switch (number) {
            case 12:
                return getAttributesMutable();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    /**
     * No required fields, so the builder always reports itself initialized.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final ChatMessageBuilder2 mergeFrom(Message other) {
        return mergeFromMessage(other);
    }

    @Override
    public final ChatMessageBuilder2 mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final ChatMessageBuilder2 mergeUnknownFields(UnknownFieldSet unknownFields) {
        return mergeUnknownFieldsInternal(unknownFields);
    }

    @Override
    public final ChatMessageBuilder2 setField(Descriptors.FieldDescriptor field, Object value) {
        return setFieldInternal(field, value);
    }

    @Override
    public final ChatMessageBuilder2 setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return setRepeatedFieldInternal(field, index, value);
    }

    @Override
    public final ChatMessageBuilder2 setUnknownFields(UnknownFieldSet unknownFields) {
        return setUnknownFieldsInternal(unknownFields);
    }
}
