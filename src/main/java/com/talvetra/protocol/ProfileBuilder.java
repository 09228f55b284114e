/*
 * Stages three values and builds a Header from them: level_ becomes code, nickname_ becomes key
 * and signature_ becomes value. Values arrive by merging another Header through mergeProfile, by
 * parsing a Header from a stream with Header.PARSER and merging it, or through the base reflective
 * setters described by ProtoDescriptors.disconnectDescriptor. Unknown fields are kept in the base
 * builder and reach the Header through its constructor. Each change calls onChanged.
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

public final class ProfileBuilder extends GeneratedMessageV3.Builder implements PacketOrBuilder {
  /**
   * nickname_ and signature_ hold a String or whatever object mergeProfile copies from a Header's
   * key and value.
   */
  private int level_;
  private Object nickname_ = "";
  private Object signature_ = "";

  private ProfileBuilder() {
    maybeForceBuilderInitialization();
  }

  ProfileBuilder(byte unused) {
    this();
  }

  private ProfileBuilder(Object parent) {
    super(ProtoAccess.parentOf(parent));
    maybeForceBuilderInitialization();
  }

  ProfileBuilder(Object parent, byte unused) {
    this(parent);
  }

  private void maybeForceBuilderInitialization() {
    if (ProtoAccess.alwaysUseFieldBuilders()) {
      // no nested field builders to create
    }
  }

  @Override
  protected final GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table pairs Header with this builder under the disconnectAccessors entry.
    return ProtoDescriptors.disconnectAccessors
        .ensureFieldAccessorsInitialized(Header.class, ProfileBuilder.class);
  }

  private ProfileBuilder resetAll() {
    // super.clear resets base state such as unknown fields before the three staged values go back
    // to their defaults.
    super.clear();
    level_ = 0;
    nickname_ = "";
    signature_ = "";
    return this;
  }

  @Override
  public final ProfileBuilder clear() {
    return resetAll();
  }

  @Override
  public final Descriptors.Descriptor
      getDescriptorForType() {
    return ProtoDescriptors.disconnectDescriptor;
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return Header.getDefaultInstance();
  }

  private Header buildChecked() {
    Header result = buildPartial();
    // This throws only if Header reports itself uninitialized; this builder's own isInitialized
    // returns true.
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
  public final Header buildPartial() {
    // The staged objects pass over unchanged, so key and value may receive a String or an object
    // copied from another Header.
    Header result = new Header(this, (byte) 0);
    result.code = this.level_;
    result.key = this.nickname_;
    result.value = this.signature_;
    onBuilt();
    return result;
  }

  @Override
  public final ProfileBuilder clone() {
    return (ProfileBuilder) super.clone();
  }

  private ProfileBuilder putField(
      Descriptors.FieldDescriptor field,
      Object value) {
    return (ProfileBuilder) super.setField(field, value);
  }

  @Override
  public final ProfileBuilder setField(Descriptors.FieldDescriptor field, Object value) {
    return putField(field, value);
  }

  private ProfileBuilder resetField(
      Descriptors.FieldDescriptor field) {
    return (ProfileBuilder) super.clearField(field);
  }

  @Override
  public final ProfileBuilder clearField(Descriptors.FieldDescriptor field) {
    return resetField(field);
  }

  private ProfileBuilder resetOneof(
      Descriptors.OneofDescriptor oneof) {
    return (ProfileBuilder) super.clearOneof(oneof);
  }

  @Override
  public final ProfileBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
    return resetOneof(oneof);
  }

  private ProfileBuilder putRepeatedField(
      Descriptors.FieldDescriptor field,
      int index, Object value) {
    return (ProfileBuilder) super.setRepeatedField(field, index, value);
  }

  @Override
  public final ProfileBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
    return putRepeatedField(field, index, value);
  }

  private ProfileBuilder appendRepeatedField(
      Descriptors.FieldDescriptor field,
      Object value) {
    return (ProfileBuilder) super.addRepeatedField(field, value);
  }

  @Override
  public final ProfileBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
    return appendRepeatedField(field, value);
  }

  private ProfileBuilder mergeFromMessage(Message other) {
    // A Header takes the typed path through mergeProfile; any other message goes through the base
    // reflective merge.
    if (other instanceof Header) {
      return mergeProfile((Header)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  @Override
  public final ProfileBuilder mergeFrom(Message other) {
    return mergeFromMessage(other);
  }

  public final ProfileBuilder mergeProfile(Header other) {
    // Merging the default Header changes nothing, so the method returns before any onChanged call.
    if (other == Header.getDefaultInstance()) return this;
    // A zero code and an empty key or value are skipped, so merging cannot clear a staged value.
    // For example, a staged level 3 merged with code 0 stays 3.
    if (other.getCode() != 0) {
      setLevel(other.getCode());
    }
    if (!other.getKey().isEmpty()) {
      this.nickname_ = other.key;
      onChanged();
    }
    if (!other.getValue().isEmpty()) {
      this.signature_ = other.value;
      onChanged();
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

  private ProfileBuilder mergeFromInput(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    Header parsedMessage = null;
    try {
      // The whole Header is parsed first and then merged with the same skip-defaults rule as
      // mergeProfile.
      parsedMessage = (Header) Header.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (InvalidProtocolBufferException e) {
      // On a parse error the partly read Header is still merged in the finally block before the
      // underlying IOException is rethrown.
      parsedMessage = (Header) e.getUnfinishedMessage();
      throw e.unwrapIOException();
    } finally {
      if (parsedMessage != null) {
        mergeProfile(parsedMessage);
      }
    }
    return this;
  }

  @Override
  public final ProfileBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return mergeFromInput(input, extensionRegistry);
  }

  private ProfileBuilder setLevel(int value) {
    
    level_ = value;
      onChanged();
    return this;
  }

  private ProfileBuilder replaceUnknownFields(
      final UnknownFieldSet unknownFields) {
    // Replaces the whole unknown-field set, whereas mergeUnknown combines the two.
    return (ProfileBuilder) super.setUnknownFieldsProto3(unknownFields);
  }

  @Override
  public final ProfileBuilder setUnknownFields(final UnknownFieldSet unknownFields) {
    return replaceUnknownFields(unknownFields);
  }

  private ProfileBuilder mergeUnknown(
      final UnknownFieldSet unknownFields) {
    return (ProfileBuilder) super.mergeUnknownFields(unknownFields);
  }

  @Override
  public final ProfileBuilder mergeUnknownFields(final UnknownFieldSet unknownFields) {
    return mergeUnknown(unknownFields);
  }
}
