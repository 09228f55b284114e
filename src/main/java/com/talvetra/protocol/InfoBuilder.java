package com.talvetra.protocol;

import com.google.protobuf.be;
import com.google.protobuf.bl;
import com.google.protobuf.by;
import com.google.protobuf.bz;
import com.google.protobuf.ec;

import java.io.IOException;

/**
 * Builder for SessionInfo. Its four fields are copied into the message by buildPartial, and filled
 * in by mergeInfo and stream parsing.
 */
public final class InfoBuilder extends be.a_2 implements
    PacketOrBuilder {
  private long timestamp;
  /**
   * Declared as Object so that mergeInfo can copy SessionInfo.userId and nickname as they are,
   * without converting them.
   */
  private Object name = "";
  private Object content = "";
  private UserInfo extra = null;

  private InfoBuilder() {
    boolean alwaysUseFieldBuilders = SessionInfo.alwaysUseFieldBuilders;
  }

  /**
   * The byte argument only selects this overload; its value is ignored.
   */
  InfoBuilder(byte unused) {
    this();
  }

  private InfoBuilder(be.b_2 parent) {
    super(parent);
    boolean alwaysUseFieldBuilders = SessionInfo.alwaysUseFieldBuilders;
  }

  InfoBuilder(be.b_2 parent, byte unused) {
    this(parent);
  }

  /**
   * Marks the builder changed, so that any parent builder is told of the edit.
   */
  private InfoBuilder setTimestamp(long value) {
    timestamp = value;
    onChanged();
    return this;
  }

  /**
   * A SessionInfo takes the typed field merge. Any other message falls back to the generic merge
   * in the superclass.
   */
  private InfoBuilder mergeFromMessage(by other) {
    if (other instanceof SessionInfo) {
      return mergeInfo((SessionInfo) other);
    }
    super.mergeFrom_5(other);
    return this;
  }

  private InfoBuilder setUnknownFieldsInternal(ec unknownFields) {
    return (InfoBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  /**
   * Reads one SessionInfo from the stream and merges it into this builder.
   */
  private InfoBuilder mergeFromStream(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
        throws IOException {
    SessionInfo parsedMessage = null;
    try {
      // The partial parse skips the initialization check, so a message with missing fields still
      // merges.
      parsedMessage = (SessionInfo) SessionInfo.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (bl e) {
      // keep whatever was read before the failure
      parsedMessage = (SessionInfo) e.a();
      throw e.b();
    } finally {
      // This also runs when parsing fails, so the builder keeps the fields read before the
      // exception propagates.
      if (parsedMessage != null) {
        mergeInfo(parsedMessage);
      }
    }
    return this;
  }

  private InfoBuilder clearFieldInternal(com.google.protobuf.x.f_2 field) {
    return (InfoBuilder) super.clearField_2(field);
  }

  private InfoBuilder setRepeatedFieldInternal(
                                              com.google.protobuf.x.f_2 field, int index, Object value) {
    return (InfoBuilder) super.setRepeatedField_2(field, index, value);
  }

  private InfoBuilder setFieldInternal(
                                              com.google.protobuf.x.f_2 field, Object value) {
    return (InfoBuilder) super.setField_2(field, value);
  }

  private InfoBuilder clearOneofInternal(
                                              com.google.protobuf.x.j oneof) {
    return (InfoBuilder) super.clearOneof_2(oneof);
  }

  /**
   * The first profile is stored as given. A later one is merged over the stored one, with its set
   * fields taking precedence.
   */
  private InfoBuilder mergeExtra(UserInfo value) {
    if (extra == null) {
      extra = value;
    } else {
      // buildPartial avoids an initialization check on the merged profile.
      extra = UserInfo.newBuilder(extra).mergeFrom(value).buildPartial();
    }
    onChanged();
    return this;
  }

  /**
   * Restores the same defaults the field initializers give. After this, buildPartial yields an
   * empty session with a null profile.
   */
  private InfoBuilder clearFields() {
    super.clear_2();
    name = "";
    content = "";
    timestamp = 0L;
    extra = null;
    return this;
  }

  private InfoBuilder mergeUnknownFieldsInternal(ec unknownFields) {
    return (InfoBuilder) super.mergeUnknownFields_2(unknownFields);
  }

  private InfoBuilder addRepeatedFieldInternal(
                                              com.google.protobuf.x.f_2 field, Object value) {
    return (InfoBuilder) super.addRepeatedField_2(field, value);
  }

  /**
   * build enforces isInitialized on the result and throws if it fails. buildPartial never checks.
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
    // The mapping is name to userId, content to nickname, timestamp to lastActive and extra to
    // profile. Keep it in step with mergeInfo, which reads the same pairs back.
    SessionInfo result = new SessionInfo(this, (byte) 0);
    result.userId = name;
    result.nickname = content;
    result.lastActive = timestamp;
    result.profile = extra;
    onBuilt();
    return result;
  }

  /**
   * Proto3-style merge: only non-default values of the other message overwrite this builder.
   */
  public final InfoBuilder mergeInfo(SessionInfo other) {
    // The identity check skips the work for the shared default instance, which has nothing to
    // merge.
    if (other == SessionInfo.getDefaultInstance()) return this;
    // An empty string counts as unset, so a merge can never clear userId or nickname back to "".
    if (!other.getUserId().isEmpty()) {
      name = other.userId;
      onChanged();
    }
    if (!other.getNickname().isEmpty()) {
      content = other.nickname;
      onChanged();
    }
    // A lastActive of 0 is treated as unset and leaves the current timestamp in place.
    if (other.getLastActive() != 0L) {
      setTimestamp(other.getLastActive());
    }
    // The profile is merged field by field rather than replaced.
    if (other.hasProfile()) {
      mergeExtra(other.getProfile());
    }
    // Unknown fields of the other message are kept, so they are written out again on
    // serialization.
    mergeUnknownFieldsInternal(other.unknownFields);
    onChanged();
    return this;
  }

  /**
   * The overrides below all delegate to the same private helpers and return this builder. They
   * differ only in their declared return type.
   */
  @Override
  public final be.a_2 addRepeatedField_2(
      com.google.protobuf.x.f_2 field, Object value) {
    return addRepeatedFieldInternal(field, value);
  }

  @Override
  public final by.a_2 addRepeatedField(
      com.google.protobuf.x.f_2 field, Object value) {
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
    return clearFields();
  }

  @Override
  public final be.a_2 clear_2() {
    return clearFields();
  }

  @Override
  public final by.a_2 clear() {
    return clearFields();
  }

  @Override
  public final bz.a_2 clear_3() {
    return clearFields();
  }

  @Override
  public final be.a_2 clearField_2(
      com.google.protobuf.x.f_2 field) {
    return clearFieldInternal(field);
  }

  @Override
  public final by.a_2 clearField(
      com.google.protobuf.x.f_2 field) {
    return clearFieldInternal(field);
  }

  @Override
  public final com.google.protobuf.a_2.a_3 clearOneof_3(
      com.google.protobuf.x.j oneof) {
    return clearOneofInternal(oneof);
  }

  @Override
  public final be.a_2 clearOneof_2(
      com.google.protobuf.x.j oneof) {
    return clearOneofInternal(oneof);
  }

  @Override
  public final by.a_2 clearOneof(
      com.google.protobuf.x.j oneof) {
    return clearOneofInternal(oneof);
  }

  @Override
  public final by.a_2 clone() {
    return (InfoBuilder) super.clone_2();
  }

  @Override
  public final by getDefaultInstanceForType() {
    return SessionInfo.getDefaultInstance();
  }

  @Override
  public final bz getDefaultInstanceForType_2() {
    return SessionInfo.getDefaultInstance();
  }

  @Override
  public final com.google.protobuf.x.a_2 getDescriptorForType() {
    return ProtoDescriptors.logDescriptor;
  }

  @Override
  protected final be.g
      internalGetFieldAccessorTable() {
    return ProtoDescriptors.logAccessors
        .a(SessionInfo.class, InfoBuilder.class);
  }

  /**
   * Always true. This builder never blocks build on missing fields.
   */
  @Override
  public final boolean isInitialized() {
    return true;
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeFrom_5(by other) {
    return mergeFromMessage(other);
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeFrom_2(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
        throws IOException {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.b_2.a_2 mergeFrom_3(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
        throws IOException {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final by.a_2 mergeFrom(by other) {
    return mergeFromMessage(other);
  }

  @Override
  public final by.a_2 mergeFrom(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
        throws IOException {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final bz.a_2 mergeFrom_4(
      com.google.protobuf.u input,
      com.google.protobuf.as extensionRegistry)
        throws IOException {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.a_2.a_3 mergeUnknownFields_3(
      final ec unknownFields) {
    return mergeUnknownFieldsInternal(unknownFields);
  }

  @Override
  public final be.a_2 mergeUnknownFields_2(
      final ec unknownFields) {
    return mergeUnknownFieldsInternal(unknownFields);
  }

  @Override
  public final by.a_2 mergeUnknownFields(
      final ec unknownFields) {
    return mergeUnknownFieldsInternal(unknownFields);
  }

  @Override
  public final be.a_2 setField_2(
      com.google.protobuf.x.f_2 field, Object value) {
    return setFieldInternal(field, value);
  }

  @Override
  public final by.a_2 setField(
      com.google.protobuf.x.f_2 field, Object value) {
    return setFieldInternal(field, value);
  }

  @Override
  public final be.a_2 setRepeatedField_2(
      com.google.protobuf.x.f_2 field,
      int index, Object value) {
    return setRepeatedFieldInternal(field, index, value);
  }

  @Override
  public final by.a_2 setRepeatedField(
      com.google.protobuf.x.f_2 field,
      int index, Object value) {
    return setRepeatedFieldInternal(field, index, value);
  }

  @Override
  public final be.a_2 setUnknownFields_2(
      final ec unknownFields) {
    return setUnknownFieldsInternal(unknownFields);
  }

  @Override
  public final by.a_2 setUnknownFields(
      final ec unknownFields) {
    return setUnknownFieldsInternal(unknownFields);
  }
}
