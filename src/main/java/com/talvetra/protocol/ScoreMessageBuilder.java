/*
 * Mutable builder for ScoreMessage. The score sits in bitField0 and map entries in scoresBuilder
 * until buildPartial moves them into a new message and freezes the map; build adds an
 * initialization check on top. Existing messages come in through mergeScoreMessage, either
 * directly or via mergeFrom with a message or a stream, the stream path first parsing with
 * ScoreMessage.parser. Public overrides forward to private helpers that cast the superclass
 * result, so chained calls keep this builder's type. Map writes go through getMutableScoresMap,
 * which marks the builder changed and copies a frozen map before editing it.
 */
package com.talvetra.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class ScoreMessageBuilder extends GeneratedMessageV3.Builder
  implements PacketOrBuilder
{
  /**
   * Holds the score value itself rather than presence bits; buildPartial copies it into
   * ScoreMessage.score.
   */
  private int bitField0;
  /**
   * Null until the first write; after buildPartial it is the same frozen MapField the built
   * message holds.
   */
  private MapField scoresBuilder;
  
  private ScoreMessageBuilder()
  {
    // The flag is only read; this builder keeps no nested field builders.
    boolean forceFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }
  
  ScoreMessageBuilder(byte marker)
  {
    this();
  }
  
  private ScoreMessageBuilder(Object parent)
  {
    // The parent goes through ProtoAccess.parentOf before reaching the superclass constructor.
    super(ProtoAccess.parentOf(parent));
    boolean forceFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }
  
  ScoreMessageBuilder(Object parent, byte marker)
  {
    this(parent);
  }
  
  private ScoreMessageBuilder setScore(int score)
  {
    // Zero is stored like any other value; only mergeScoreMessage skips zeros.
    this.bitField0 = score;
    onChanged();
    return this;
  }
  
  private ScoreMessageBuilder mergeFromMessage(Message other)
  {
    // A ScoreMessage is merged field by field here; any other message goes through the superclass
    // merge.
    if (other instanceof ScoreMessage) {
      return mergeScoreMessage((ScoreMessage)other);
    }
    super.mergeFrom(other);
    return this;
  }
  
  private ScoreMessageBuilder replaceUnknownFields(UnknownFieldSet unknownFields)
  {
    return (ScoreMessageBuilder)super.setUnknownFieldsProto3(unknownFields);
  }
  
  private ScoreMessageBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException
  {
    ScoreMessage partial = null;
    ScoreMessage parsed;
    try
    {
      try
      {
        // The whole message is parsed first and merged only once parsing completes.
        parsed = (ScoreMessage)ScoreMessage.parser.parsePartialFrom(input, extensionRegistry);
      }
      catch (InvalidProtocolBufferException e)
      {
        // The unfinished message is captured before rethrowing; unwrapIOException hands back the
        // underlying IOException when the failure came from reading.
        partial = (ScoreMessage)e.getUnfinishedMessage();
        throw e.unwrapIOException();
      }
    }
    catch (Throwable e)
    {
      // Keep whatever was read before the failure.
      if (partial != null) {
        mergeScoreMessage(partial);
      }
      throw e;
    }
    if (parsed != null) {
      mergeScoreMessage(parsed);
    }
    return this;
  }
  
  private ScoreMessageBuilder clearFieldValue(Descriptors.FieldDescriptor field)
  {
    return (ScoreMessageBuilder)super.clearField(field);
  }
  
  private ScoreMessageBuilder setRepeatedFieldValue(Descriptors.FieldDescriptor field, int index, Object value)
  {
    return (ScoreMessageBuilder)super.setRepeatedField(field, index, value);
  }
  
  private ScoreMessageBuilder setFieldValue(Descriptors.FieldDescriptor field, Object value)
  {
    return (ScoreMessageBuilder)super.setField(field, value);
  }
  
  private ScoreMessageBuilder clearOneofValue(Descriptors.OneofDescriptor oneof)
  {
    return (ScoreMessageBuilder)super.clearOneof(oneof);
  }
  
  private ScoreMessageBuilder clearAll()
  {
    super.clear();
    this.bitField0 = 0;
    // Clearing through getMutableScoresMap copies a frozen map first, so a message built earlier
    // keeps its entries.
    getMutableScoresMap().clear();
    return this;
  }
  
  private ScoreMessageBuilder mergeUnknownFieldSet(UnknownFieldSet unknownFields)
  {
    return (ScoreMessageBuilder)super.mergeUnknownFields(unknownFields);
  }
  
  private ScoreMessageBuilder addRepeatedFieldValue(Descriptors.FieldDescriptor field, Object value)
  {
    return (ScoreMessageBuilder)super.addRepeatedField(field, value);
  }
  
  private ScoreMessage buildChecked()
  {
    // build goes through this isInitialized check, which buildPartial skips.
    ScoreMessage message = buildPartial();
    if (!message.isInitialized()) {
      throw newUninitializedMessageException(message);
    }
    return message;
  }
  
  private MapField getScoresMapField()
  {
    // Read path only: returns a shared empty map instead of allocating one.
    if (this.scoresBuilder == null) {
      return MapField.emptyMapField(ScoreEntryHolder.entryDefaults);
    }
    return this.scoresBuilder;
  }
  
  private MapField getMutableScoresMap()
  {
    // Marks the builder changed before any edit so a parent builder learns of it.
    onChanged();
    if (this.scoresBuilder == null) {
      this.scoresBuilder = MapField.newMapField(ScoreEntryHolder.entryDefaults);
    }
    // After buildPartial the map is frozen and shared with the built message, so the next edit
    // copies it first. Example: build, then add an entry: the builder edits a copy and the message
    // is untouched.
    if (!this.scoresBuilder.isMutable()) {
      this.scoresBuilder = this.scoresBuilder.copy();
    }
    return this.scoresBuilder;
  }
  
  @Override
  public final ScoreMessage buildPartial()
  {
    ScoreMessage message = new ScoreMessage(this, (byte) 0);
    message.score = this.bitField0;
    // The message takes the builder's own MapField; freezing it is what makes the next builder
    // edit copy it.
    message.scores = getScoresMapField();
    message.scores.makeImmutable();
    message.bitField0 = 0;
    onBuilt();
    return message;
  }
  
  public final ScoreMessageBuilder mergeScoreMessage(ScoreMessage other)
  {
    // Merging the default instance adds nothing, so it returns at once.
    if (other == ScoreMessage.getDefaultInstance()) {
      return this;
    }
    // A zero score in other counts as unset: merging score 0 into a builder holding 7 keeps 7.
    if (other.getScore() != 0) {
      setScore(other.getScore());
    }
    // Entries from other are copied into this builder's map, allocating or copying it through
    // getMutableScoresMap.
    getMutableScoresMap().mergeFrom(other.internalGetScores());
    mergeUnknownFieldSet(other.getUnknownFields());
    onChanged();
    return this;
  }
  
  @Override
  public final ScoreMessageBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
  {
    return addRepeatedFieldValue(field, value);
  }
  
  @Override
  public final Message build()
  {
    return buildChecked();
  }
  
  @Override
  public final ScoreMessageBuilder clear()
  {
    return clearAll();
  }
  
  @Override
  public final ScoreMessageBuilder clearField(Descriptors.FieldDescriptor field)
  {
    return clearFieldValue(field);
  }
  
  @Override
  public final ScoreMessageBuilder clearOneof(Descriptors.OneofDescriptor oneof)
  {
    return clearOneofValue(oneof);
  }
  
  @Override
  public final ScoreMessageBuilder clone()
  {
    return (ScoreMessageBuilder)super.clone();
  }
  
  @Override
  public final Message getDefaultInstanceForType()
  {
    return ScoreMessage.getDefaultInstance();
  }
  
  @Override
  public final Descriptors.Descriptor getDescriptorForType()
  {
    return ProtoDescriptors.remainDescriptor;
  }
  
  @Override
  protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return ProtoDescriptors.remainAccessors.ensureFieldAccessorsInitialized(ScoreMessage.class, ScoreMessageBuilder.class);
  }
  
  @Override
  protected final MapField internalGetMapField(int fieldNumber)
  {
    if (fieldNumber != 2) {
      throw new RuntimeException("Invalid map field number: " + fieldNumber);
    }
    return getScoresMapField();
  }
  
  @Override
  protected final MapField internalGetMutableMapField(int fieldNumber)
  {
    if (fieldNumber != 2) {
      throw new RuntimeException("Invalid map field number: " + fieldNumber);
    }
    return getMutableScoresMap();
  }
  
  @Override
  public final boolean isInitialized()
  {
    // ScoreMessage has no required fields, so a builder is ready at any point.
    return true;
  }
  
  @Override
  public final ScoreMessageBuilder mergeFrom(Message other)
  {
    return mergeFromMessage(other);
  }
  
  @Override
  public final ScoreMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException
  {
    return mergeFromStream(input, extensionRegistry);
  }
  
  @Override
  public final ScoreMessageBuilder mergeUnknownFields(UnknownFieldSet unknownFields)
  {
    return mergeUnknownFieldSet(unknownFields);
  }
  
  @Override
  public final ScoreMessageBuilder setField(Descriptors.FieldDescriptor field, Object value)
  {
    return setFieldValue(field, value);
  }
  
  @Override
  public final ScoreMessageBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
  {
    return setRepeatedFieldValue(field, index, value);
  }
  
  @Override
  public final ScoreMessageBuilder setUnknownFields(UnknownFieldSet unknownFields)
  {
    return replaceUnknownFields(unknownFields);
  }
}
