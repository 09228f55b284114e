/*
 * Builds `SessionInfo` messages. It keeps four pending values (`name`, `content`, `timestamp` and
 * `extra`), which `buildPartial` copies into a new `SessionInfo`'s `userId`, `nickname`,
 * `lastActive` and `profile`. Merging from another message, from a stream or via reflection
 * funnels into `mergeInfo` whenever the input is a `SessionInfo`, and that method copies only
 * non-default values. The public overrides only forward to private helpers that call the inherited
 * builder methods and cast the result back. `build` adds an initialization check on top of
 * `buildPartial`.
 */
package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class InfoBuilder extends GeneratedMessageV3.Builder implements
    PacketOrBuilder {
  private long timestamp;
  /**
   * Typed as `Object` because `mergeInfo` copies `SessionInfo.userId` in as stored; an empty
   * string means unset.
   */
  private Object name = "";
  private Object content = "";
  /**
   * Null means no profile has been set, and `mergeExtra` takes the first value as is.
   */
  private UserInfo extra = null;

  private InfoBuilder() {
    boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }

  InfoBuilder(byte unused) {
    this();
  }

  private InfoBuilder(Object parent) {
    super(ProtoAccess.parentOf(parent));
    boolean alwaysUseFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }

  InfoBuilder(Object parent, byte unused) {
    this(parent);
  }

  private InfoBuilder setTimestamp(long value) {
    timestamp = value;
    onChanged();
    return this;
  }

  /**
   * A `SessionInfo` takes the typed field-by-field merge. Any other message falls back to the
   * inherited reflective merge.
   */
  private InfoBuilder mergeFromMessage(Message other) {
    if (other instanceof SessionInfo) {
      return mergeInfo((SessionInfo) other);
    }
    super.mergeFrom(other);
    return this;
  }

  private InfoBuilder setUnknownFieldsInternal(UnknownFieldSet unknownFields) {
    return (InfoBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  private InfoBuilder mergeFromStream(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
    SessionInfo parsedMessage = null;
    try {
      parsedMessage = (SessionInfo) SessionInfo.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (InvalidProtocolBufferException e) {
      // keep whatever was read before the failure
      parsedMessage = (SessionInfo) e.getUnfinishedMessage();
      // Rethrows the underlying `IOException` when the parse error wraps one. The `finally` block
      // still merges the partial message first.
      throw e.unwrapIOException();
    } finally {
      // Merging happens whether parsing succeeded or not, so fields read before a failure end up
      // in this builder.
      if (parsedMessage != null) {
        mergeInfo(parsedMessage);
      }
    }
    return this;
  }

  private InfoBuilder clearFieldInternal(com.google.protobuf.Descriptors.FieldDescriptor field) {
    return (InfoBuilder) super.clearField(field);
  }

  private InfoBuilder setRepeatedFieldInternal(
                                              com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
    return (InfoBuilder) super.setRepeatedField(field, index, value);
  }

  private InfoBuilder setFieldInternal(
                                              com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
    return (InfoBuilder) super.setField(field, value);
  }

  private InfoBuilder clearOneofInternal(
                                              com.google.protobuf.Descriptors.OneofDescriptor oneof) {
    return (InfoBuilder) super.clearOneof(oneof);
  }

  private InfoBuilder mergeExtra(UserInfo value) {
    if (extra == null) {
      extra = value;
    } else {
      // Merges field by field: a fresh builder is made from the existing profile, the new profile
      // is merged over it and the result is built without a required-field check.
      extra = UserInfo.toBuilder2(extra).mergeFrom(value).buildPartial();
    }
    onChanged();
    return this;
  }

  /**
   * Resets every pending value to the same defaults as the field initializers, after clearing
   * inherited state such as unknown fields.
   */
  private InfoBuilder clearFields() {
    super.clear();
    name = "";
    content = "";
    timestamp = 0L;
    extra = null;
    return this;
  }

  private InfoBuilder mergeUnknownFieldsInternal(UnknownFieldSet unknownFields) {
    return (InfoBuilder) super.mergeUnknownFields(unknownFields);
  }

  private InfoBuilder addRepeatedFieldInternal(
                                              com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
    return (InfoBuilder) super.addRepeatedField(field, value);
  }

  /**
   * `build` goes through here, so it throws an uninitialized-message exception where
   * `buildPartial` would return the message anyway.
   */
  private SessionInfo buildChecked() {
    SessionInfo result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  @Override
  public final SessionInfo buildPartial() {
    // Each call makes a new `SessionInfo`; the builder keeps its values, so repeated builds give
    // equal messages.
    SessionInfo result = new SessionInfo(this, (byte) 0);
    result.userId = name;
    result.nickname = content;
    result.lastActive = timestamp;
    result.profile = extra;
    onBuilt();
    return result;
  }

  public final InfoBuilder mergeInfo(SessionInfo other) {
    // Merging the default instance changes nothing and skips the `onChanged` notifications.
    if (other == SessionInfo.getDefaultInstance()) return this;
    // Only non-default values overwrite: non-empty strings, a non-zero timestamp and a present
    // profile. For example, merging a message with nickname "" and `lastActive` 5 changes only
    // `timestamp`, to 5.
    if (!other.getUserId().isEmpty()) {
      name = other.userId;
      onChanged();
    }
    if (!other.getNickname().isEmpty()) {
      content = other.nickname;
      onChanged();
    }
    if (other.getLastActive() != 0L) {
      setTimestamp(other.getLastActive());
    }
    if (other.hasProfile()) {
      mergeExtra(other.getProfile());
    }
    // Unknown fields are merged rather than replaced, so fields from earlier merges are kept.
    mergeUnknownFieldsInternal(other.getUnknownFields());
    onChanged();
    return this;
  }


  @Override
  public final InfoBuilder addRepeatedField(
      com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
    return addRepeatedFieldInternal(field, value);
  }

  @Override
  public final Message build() {
    return buildChecked();
  }

  @Override
  public final InfoBuilder clear() {
    return clearFields();
  }

  @Override
  public final InfoBuilder clearField(
      com.google.protobuf.Descriptors.FieldDescriptor field) {
    return clearFieldInternal(field);
  }

  @Override
  public final InfoBuilder clearOneof(
      com.google.protobuf.Descriptors.OneofDescriptor oneof) {
    return clearOneofInternal(oneof);
  }

  @Override
  public final InfoBuilder clone() {
    return (InfoBuilder) super.clone();
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return SessionInfo.getDefaultInstance();
  }

  @Override
  public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
    return ProtoDescriptors.logDescriptor;
  }

  @Override
  protected final GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ProtoDescriptors.logAccessors
        .ensureFieldAccessorsInitialized(SessionInfo.class, InfoBuilder.class);
  }

  @Override
  public final boolean isInitialized() {
    // No field is required, so a build from this builder is never refused by this check.
    return true;
  }

  @Override
  public final InfoBuilder mergeFrom(Message other) {
    return mergeFromMessage(other);
  }

  @Override
  public final InfoBuilder mergeFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final InfoBuilder mergeUnknownFields(
      final UnknownFieldSet unknownFields) {
    return mergeUnknownFieldsInternal(unknownFields);
  }

  @Override
  public final InfoBuilder setField(
      com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
    return setFieldInternal(field, value);
  }

  @Override
  public final InfoBuilder setRepeatedField(
      com.google.protobuf.Descriptors.FieldDescriptor field,
      int index, Object value) {
    return setRepeatedFieldInternal(field, index, value);
  }

  @Override
  public final InfoBuilder setUnknownFields(
      final UnknownFieldSet unknownFields) {
    return setUnknownFieldsInternal(unknownFields);
  }
}
