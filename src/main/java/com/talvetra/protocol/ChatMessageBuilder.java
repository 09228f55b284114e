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
 * Builder for ChatMessage. Its private fields mirror the message fields one to one and are copied
 * across in buildPartial.
 */
public final class ChatMessageBuilder extends be.a_2 implements PacketOrBuilder {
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

  ChatMessageBuilder(byte unused) {
    this();
  }

  private ChatMessageBuilder(be.b_2 parent) {
    super(parent);
    maybeForceBuilderInitialization();
  }

  ChatMessageBuilder(be.b_2 parent, byte unused) {
    this(parent);
  }

  private void maybeForceBuilderInitialization() {
    if (ChatMessage.alwaysUseFieldBuilders) {
      // no nested field builders to create
    }
  }

  /**
   * All clear variants land here, so the superclass state and every field return to their defaults
   * together. A new field must be reset here as well.
   */
  private ChatMessageBuilder resetAll() {
    super.clear_2();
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
  public final com.google.protobuf.a_2.a_3 clear_4() {
    return resetAll();
  }

  @Override
  public final be.a_2 clear_2() {
    return resetAll();
  }

  @Override
  public final by.a_2 clear() {
    return resetAll();
  }

  @Override
  public final bz.a_2 clear_3() {
    return resetAll();
  }

  @Override
  public final by getDefaultInstanceForType() {
    return ChatMessage.getDefaultInstance();
  }

  @Override
  public final bz getDefaultInstanceForType_2() {
    return ChatMessage.getDefaultInstance();
  }

  @Override
  public final x.a_2 getDescriptorForType() {
    return Protocol.msgV2Descriptor;
  }

  @Override
  protected final be.g internalGetFieldAccessorTable() {
    return Protocol.msgV2Accessors
        .a(ChatMessage.class, ChatMessageBuilder.class);
  }

  /**
   * ChatMessage.isInitialized always returns true, so as shown this never throws.
   */
  private ChatMessage buildChecked() {
    ChatMessage result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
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
  public final ChatMessage buildPartial() {
    // String fields pass over as the stored objects. These may be Strings or the r form taken from
    // another message in mergeMessage.
    ChatMessage result = new ChatMessage(this, (byte) 0);
    result.sender = this.sender_;
    result.receiver = this.receiver_;
    result.content = this.content_;
    result.type = this.type_;
    result.timestamp = this.timestamp_;
    result.extra = this.extra_;
    result.ver = this.ver_;
    onBuilt();
    return result;
  }

  @Override
  public final bz buildPartial_2() {
    return buildPartial();
  }

  @Override
  public final by.a_2 clone() {
    return (ChatMessageBuilder) super.clone_2();
  }

  private ChatMessageBuilder putField(
      x.f_2 field,
      Object value) {
    return (ChatMessageBuilder) super.setField_2(field, value);
  }

  @Override
  public final be.a_2 setField_2(x.f_2 field, Object value) {
    return putField(field, value);
  }

  @Override
  public final by.a_2 setField(x.f_2 field, Object value) {
    return putField(field, value);
  }

  private ChatMessageBuilder resetField(
      x.f_2 field) {
    return (ChatMessageBuilder) super.clearField_2(field);
  }

  @Override
  public final be.a_2 clearField_2(x.f_2 field) {
    return resetField(field);
  }

  @Override
  public final by.a_2 clearField(x.f_2 field) {
    return resetField(field);
  }

  private ChatMessageBuilder resetOneof(
      x.j oneof) {
    return (ChatMessageBuilder) super.clearOneof_2(oneof);
  }

  @Override
  public final com.google.protobuf.a_2.a_3 clearOneof_3(x.j oneof) {
    return resetOneof(oneof);
  }

  @Override
  public final be.a_2 clearOneof_2(x.j oneof) {
    return resetOneof(oneof);
  }

  @Override
  public final by.a_2 clearOneof(x.j oneof) {
    return resetOneof(oneof);
  }

  private ChatMessageBuilder putRepeatedField(
      x.f_2 field,
      int index, Object value) {
    return (ChatMessageBuilder) super.setRepeatedField_2(field, index, value);
  }

  @Override
  public final be.a_2 setRepeatedField_2(x.f_2 field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  @Override
  public final by.a_2 setRepeatedField(x.f_2 field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  private ChatMessageBuilder appendRepeatedField(
      x.f_2 field,
      Object value) {
    return (ChatMessageBuilder) super.addRepeatedField_2(field, value);
  }

  @Override
  public final be.a_2 addRepeatedField_2(x.f_2 field, Object value) {
    return appendRepeatedField(field, value);
  }

  @Override
  public final by.a_2 addRepeatedField(x.f_2 field, Object value) {
    return appendRepeatedField(field, value);
  }

  /**
   * Only a ChatMessage takes the field-by-field merge; any other message goes to the superclass's
   * generic merge.
   */
  private ChatMessageBuilder mergeFromMessage(by other) {
    if (other instanceof ChatMessage) {
      return mergeMessage((ChatMessage)other);
    } else {
      super.mergeFrom_5(other);
      return this;
    }
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeFrom_5(by other) {
    return mergeFromMessage(other);
  }

  @Override
  public final by.a_2 mergeFrom(by other) {
    return mergeFromMessage(other);
  }

  /**
   * Empty strings and zero numbers in the source are skipped, so a merge can set a field but never
   * clear it. Only the identical default instance short-circuits; an equal copy still merges its
   * unknown fields.
   */
  public final ChatMessageBuilder mergeMessage(ChatMessage other) {
    if (other == ChatMessage.getDefaultInstance()) return this;
    if (!other.getSender().isEmpty()) {
      // Copies the stored object, not the result of getSender(), keeping the source's
      // representation.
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
    // Unknown fields accumulate across merges instead of being replaced.
    mergeUnknown(other.unknownFields);
    onChanged();
    return this;
  }

  @Override
  public final boolean isInitialized() {
    return true;
  }

  /**
   * When parsing throws, the finally block still merges parsedMessage if the catch assigned it,
   * before the rethrow leaves. A plain IOException leaves it null, so nothing is merged.
   */
  private ChatMessageBuilder mergeFromInput(
      u input,
      as extensionRegistry)
      throws IOException {
    ChatMessage parsedMessage = null;
    try {
      parsedMessage = (ChatMessage) ChatMessage.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (bl e) {
      parsedMessage = (ChatMessage) e.a();
      throw e.b();
    } finally {
      if (parsedMessage != null) {
        mergeMessage(parsedMessage);
      }
    }
    return this;
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeFrom_2(u input, as extensionRegistry)
      throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.b_2.a_2 mergeFrom_3(u input, as extensionRegistry)
      throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  @Override
  public final by.a_2 mergeFrom(u input, as extensionRegistry) throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  @Override
  public final bz.a_2 mergeFrom_4(u input, as extensionRegistry) throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  private ChatMessageBuilder setType(int value) {
    
    type_ = value;
      onChanged();
    return this;
  }

  /**
   * Any long is accepted, negatives included. Zero counts as unset when the message is written or
   * merged.
   */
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

  /**
   * Replaces the whole unknown-field set, where mergeUnknown adds to it.
   */
  private ChatMessageBuilder replaceUnknownFields(
      final ec unknownFields) {
    return (ChatMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  @Override
  public final be.a_2 setUnknownFields_2(final ec unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  @Override
  public final by.a_2 setUnknownFields(final ec unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  private ChatMessageBuilder mergeUnknown(
      final ec unknownFields) {
    return (ChatMessageBuilder) super.mergeUnknownFields_2(unknownFields);
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeUnknownFields_3(final ec unknownFields) {
    return mergeUnknown(unknownFields);
  }

  @Override
  public final be.a_2 mergeUnknownFields_2(final ec unknownFields) {
    return mergeUnknown(unknownFields);
  }

  @Override
  public final by.a_2 mergeUnknownFields(final ec unknownFields) {
    return mergeUnknown(unknownFields);
  }
}
