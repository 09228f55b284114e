/*
 * Collects field values and turns them into a ChatMessage through buildPartial, which copies each
 * staged field into a new instance. Values arrive by merging a ChatMessage, by parsing one from a
 * stream with ChatMessage.PARSER and merging the result, or through the reflective setField family
 * that forwards to the base builder. Text fields hold the same String-or-ByteString objects the
 * message uses and are passed over without conversion. Each change calls onChanged.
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

public final class ChatMessageBuilder extends GeneratedMessageV3.Builder implements PacketOrBuilder {
  /**
   * Staged values start at the proto3 defaults, matching a fresh ChatMessage.
   */
  private Object sender_ = "";
  private Object receiver_ = "";
  private Object content_ = "";
  private int type_;
  private long timestamp_;
  private Object extra_ = "";
  private int ver_;

  private ChatMessageBuilder() {
    maybeForceBuilderInitialization();
  }

  /**
   * The byte parameter only selects this package-visible overload; its value is ignored.
   */
  ChatMessageBuilder(byte unused) {
    this();
  }

  private ChatMessageBuilder(Object parent) {
    // ChatMessage.newBuilderForType(parent) reaches this constructor; ProtoAccess.parentOf
    // converts the argument for the base constructor.
    super(ProtoAccess.parentOf(parent));
    maybeForceBuilderInitialization();
  }

  ChatMessageBuilder(Object parent, byte unused) {
    this(parent);
  }

  /**
   * There are no nested message fields, so the flag check has nothing to do.
   */
  private void maybeForceBuilderInitialization() {
    if (ProtoAccess.alwaysUseFieldBuilders()) {
      // no nested field builders to create
    }
  }

  private ChatMessageBuilder resetAll() {
    // super.clear resets base state such as unknown fields before the seven fields go back to
    // their defaults.
    super.clear();
    sender_ = "";
    receiver_ = "";
    content_ = "";
    type_ = 0;
    timestamp_ = 0L;
    extra_ = "";
    ver_ = 0;
    return this;
  }

  @Override
  public final ChatMessageBuilder clear() {
    return resetAll();
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return ChatMessage.getDefaultInstance();
  }

  @Override
  public final Descriptors.Descriptor getDescriptorForType() {
    return ProtoDescriptors.msgV2Descriptor;
  }

  @Override
  protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return ProtoDescriptors.msgV2Accessors
        .ensureFieldAccessorsInitialized(ChatMessage.class, ChatMessageBuilder.class);
  }

  private ChatMessage buildChecked() {
    ChatMessage result = buildPartial();
    // ChatMessage reports itself initialized for any field values, so this check passes.
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  @Override
  public final Message build() {
    return buildChecked();
  }

  @Override
  public final ChatMessage buildPartial() {
    // String fields pass over as the stored objects. These may be Strings or the ByteString form taken from
    // another message in mergeMessage.
    ChatMessage result = new ChatMessage(this, (byte) 0);
    result.sender = this.sender_;
    result.receiver = this.receiver_;
    result.content = this.content_;
    result.type = this.type_;
    result.timestamp = this.timestamp_;
    result.extra = this.extra_;
    result.ver = this.ver_;
    // onBuilt lets the base builder record the build; later edits reassign this builder's fields
    // and leave result as it is.
    onBuilt();
    return result;
  }

  @Override
  public final ChatMessageBuilder clone() {
    return (ChatMessageBuilder) super.clone();
  }

  private ChatMessageBuilder putField(
      Descriptors.FieldDescriptor field,
      Object value) {
    return (ChatMessageBuilder) super.setField(field, value);
  }

  /**
   * Reflective edits are handled by the base builder through the accessor table; the private
   * helper only narrows the return type.
   */
  @Override
  public final ChatMessageBuilder setField(Descriptors.FieldDescriptor field, Object value) {
    return putField(field, value);
  }

  private ChatMessageBuilder resetField(
      Descriptors.FieldDescriptor field) {
    return (ChatMessageBuilder) super.clearField(field);
  }

  @Override
  public final ChatMessageBuilder clearField(Descriptors.FieldDescriptor field) {
    return resetField(field);
  }

  private ChatMessageBuilder resetOneof(
      Descriptors.OneofDescriptor oneof) {
    return (ChatMessageBuilder) super.clearOneof(oneof);
  }

  @Override
  public final ChatMessageBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
    return resetOneof(oneof);
  }

  private ChatMessageBuilder putRepeatedField(
      Descriptors.FieldDescriptor field,
      int index, Object value) {
    return (ChatMessageBuilder) super.setRepeatedField(field, index, value);
  }

  @Override
  public final ChatMessageBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  private ChatMessageBuilder appendRepeatedField(
      Descriptors.FieldDescriptor field,
      Object value) {
    return (ChatMessageBuilder) super.addRepeatedField(field, value);
  }

  @Override
  public final ChatMessageBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
    return appendRepeatedField(field, value);
  }

  private ChatMessageBuilder mergeFromMessage(Message other) {
    // A ChatMessage takes the typed path field by field; any other message goes through the base
    // reflective merge.
    if (other instanceof ChatMessage) {
      return mergeMessage((ChatMessage)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  @Override
  public final ChatMessageBuilder mergeFrom(Message other) {
    return mergeFromMessage(other);
  }

  public final ChatMessageBuilder mergeMessage(ChatMessage other) {
    // Merging the default instance changes nothing, so the method returns before any onChanged
    // call.
    if (other == ChatMessage.getDefaultInstance()) return this;
    // Only non-empty or non-zero values overwrite, so an empty string or 0 in other cannot clear a
    // staged field. For example, a staged sender "ann" merged with an other sender of "" stays
    // "ann".
    if (!other.getSender().isEmpty()) {
      this.sender_ = other.sender;
      onChanged();
    }
    if (!other.getReceiver().isEmpty()) {
      this.receiver_ = other.receiver;
      onChanged();
    }
    if (!other.getContent().isEmpty()) {
      this.content_ = other.content;
      onChanged();
    }
    if (other.getType() != 0) {
      setType(other.getType());
    }
    if (other.getTimestamp() != 0L) {
      setTimestamp(other.getTimestamp());
    }
    if (!other.getExtra().isEmpty()) {
      this.extra_ = other.extra;
      onChanged();
    }
    if (other.getVer() != 0) {
      setVer(other.getVer());
    }
    // Unknown fields are combined with those already staged, not replaced.
    mergeUnknown(other.getUnknownFields());
    onChanged();
    return this;
  }

  @Override
  public final boolean isInitialized() {
    return true;
  }

  private ChatMessageBuilder mergeFromInput(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    ChatMessage parsedMessage = null;
    try {
      // The whole message is parsed first and then merged, so stream values override staged ones
      // only where they are non-empty or non-zero.
      parsedMessage = (ChatMessage) ChatMessage.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (InvalidProtocolBufferException e) {
      // On a parse error the partly read message is taken from the exception and merged in the
      // finally block before the underlying IOException is rethrown, so fields read before the
      // error are kept.
      parsedMessage = (ChatMessage) e.getUnfinishedMessage();
      throw e.unwrapIOException();
    } finally {
      if (parsedMessage != null) {
        mergeMessage(parsedMessage);
      }
    }
    return this;
  }

  @Override
  public final ChatMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  /**
   * Called from mergeMessage; onChanged reports the edit to the base builder.
   */
  private ChatMessageBuilder setType(int value) {
    
    type_ = value;
      onChanged();
    return this;
  }

  private ChatMessageBuilder setTimestamp(long value) {
    
    timestamp_ = value;
      onChanged();
    return this;
  }

  private ChatMessageBuilder setVer(int value) {
    
    ver_ = value;
      onChanged();
    return this;
  }

  private ChatMessageBuilder replaceUnknownFields(
      final UnknownFieldSet unknownFields) {
    // Replaces the whole unknown-field set, whereas mergeUnknown combines the two.
    return (ChatMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  @Override
  public final ChatMessageBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  private ChatMessageBuilder mergeUnknown(
      final UnknownFieldSet unknownFields) {
    return (ChatMessageBuilder) super.mergeUnknownFields(unknownFields);
  }

  @Override
  public final ChatMessageBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
    return mergeUnknown(unknownFields);
  }
}
