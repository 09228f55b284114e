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
 * Builder for Header. Its fields map onto Header fields with other names: level_ to code,
 * nickname_ to key, signature_ to value. Keep that pairing the same in buildPartial and
 * mergeProfile.
 */
public final class ProfileBuilder extends be.a_2 implements PacketOrBuilder {
  private int level_;
  private Object nickname_ = "";
  private Object signature_ = "";

  private ProfileBuilder() {
    maybeForceBuilderInitialization();
  }

  ProfileBuilder(byte unused) {
    this();
  }

  private ProfileBuilder(be.b_2 parent) {
    super(parent);
    maybeForceBuilderInitialization();
  }

  ProfileBuilder(be.b_2 parent, byte unused) {
    this(parent);
  }

  private void maybeForceBuilderInitialization() {
    if (Header.alwaysUseFieldBuilders) {
      // no nested field builders to create
    }
  }

  @Override
  protected final be.g
      internalGetFieldAccessorTable() {
    return Protocol.disconnectAccessors
        .a(Header.class, ProfileBuilder.class);
  }

  /**
   * Every clear variant ends up here, so the superclass state and all three fields return to their
   * defaults together. A new field must be reset here too.
   */
  private ProfileBuilder resetAll() {
    super.clear_2();
    level_ = 0;
    nickname_ = "";
    signature_ = "";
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
  public final x.a_2
      getDescriptorForType() {
    return Protocol.disconnectDescriptor;
  }

  @Override
  public final by getDefaultInstanceForType() {
    return Header.getDefaultInstance();
  }

  @Override
  public final bz getDefaultInstanceForType_2() {
    return Header.getDefaultInstance();
  }

  /**
   * This builder's isInitialized always returns true, but the check runs on the built Header, so
   * build can still throw if Header reports otherwise.
   */
  private Header buildChecked() {
    Header result = buildPartial();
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
  public final Header buildPartial() {
    // nickname_ and signature_ may hold objects taken directly from another Header's key and
    // value, not only Strings. They are handed over unconverted.
    Header result = new Header(this, (byte) 0);
    result.code = this.level_;
    result.key = this.nickname_;
    result.value = this.signature_;
    onBuilt();
    return result;
  }

  @Override
  public final bz buildPartial_2() {
    return buildPartial();
  }

  @Override
  public final by.a_2 clone() {
    return (ProfileBuilder) super.clone_2();
  }

  private ProfileBuilder putField(
      x.f_2 field,
      Object value) {
    return (ProfileBuilder) super.setField_2(field, value);
  }

  @Override
  public final be.a_2 setField_2(x.f_2 field, Object value) {
    return putField(field, value);
  }

  @Override
  public final by.a_2 setField(x.f_2 field, Object value) {
    return putField(field, value);
  }

  private ProfileBuilder resetField(
      x.f_2 field) {
    return (ProfileBuilder) super.clearField_2(field);
  }

  @Override
  public final be.a_2 clearField_2(x.f_2 field) {
    return resetField(field);
  }

  @Override
  public final by.a_2 clearField(x.f_2 field) {
    return resetField(field);
  }

  private ProfileBuilder resetOneof(
      x.j oneof) {
    return (ProfileBuilder) super.clearOneof_2(oneof);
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

  private ProfileBuilder putRepeatedField(
      x.f_2 field,
      int index, Object value) {
    return (ProfileBuilder) super.setRepeatedField_2(field, index, value);
  }

  @Override
  public final be.a_2 setRepeatedField_2(x.f_2 field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  @Override
  public final by.a_2 setRepeatedField(x.f_2 field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  private ProfileBuilder appendRepeatedField(
      x.f_2 field,
      Object value) {
    return (ProfileBuilder) super.addRepeatedField_2(field, value);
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
   * Only a Header takes the field-by-field path; any other message goes to the superclass's
   * generic merge.
   */
  private ProfileBuilder mergeFromMessage(by other) {
    if (other instanceof Header) {
      return mergeProfile((Header)other);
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
   * Only non-default source values are copied, so a zero code or an empty key or value never
   * clears what this builder already holds. The identity check skips only the shared default
   * instance. An equal but distinct empty Header still runs through and merges its unknown fields.
   */
  public final ProfileBuilder mergeProfile(Header other) {
    if (other == Header.getDefaultInstance()) return this;
    if (other.getCode() != 0) {
      setLevel(other.getCode());
    }
    if (!other.getKey().isEmpty()) {
      // Copies the stored object rather than the result of getKey(), so the source's
      // representation is kept.
      this.nickname_ = other.key;
      onChanged();
    }
    if (!other.getValue().isEmpty()) {
      this.signature_ = other.value;
      onChanged();
    }
    // Unknown fields are merged, not replaced, so they accumulate across several merges.
    mergeUnknown(other.unknownFields);
    onChanged();
    return this;
  }

  @Override
  public final boolean isInitialized() {
    return true;
  }

  /**
   * If parsing throws, the finally block still merges parsedMessage when the catch assigned it,
   * before the exception leaves. Any other IOException leaves it null, and nothing is merged.
   */
  private ProfileBuilder mergeFromInput(
      u input,
      as extensionRegistry)
      throws IOException {
    Header parsedMessage = null;
    try {
      parsedMessage = (Header) Header.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (bl e) {
      parsedMessage = (Header) e.a();
      throw e.b();
    } finally {
      if (parsedMessage != null) {
        mergeProfile(parsedMessage);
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

  private ProfileBuilder setLevel(int value) {
    
    level_ = value;
      onChanged();
    return this;
  }

  /**
   * Replaces the whole unknown-field set, where mergeUnknown adds to it.
   */
  private ProfileBuilder replaceUnknownFields(
      final ec unknownFields) {
    return (ProfileBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  @Override
  public final be.a_2 setUnknownFields_2(final ec unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  @Override
  public final by.a_2 setUnknownFields(final ec unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  private ProfileBuilder mergeUnknown(
      final ec unknownFields) {
    return (ProfileBuilder) super.mergeUnknownFields_2(unknownFields);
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
