/*
 * Protobuf message with an int32 field (number 1) and a string-to-int32 map (number 2), whose
 * parsing, sizing, writing, equality and hashing are hand-written. ScoreParser turns bytes into
 * instances through the stream constructor, while ScoreMessageBuilder fills score and scores
 * directly after calling the builder constructor. Descriptors and the accessor table come from
 * ProtoDescriptors under the remain names, and map entries take their shape from
 * ScoreEntryHolder.entryDefaults. Serialized size and hash code are cached after first use, so an
 * instance is not changed after construction.
 */
package com.talvetra.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class ScoreMessage extends GeneratedMessageV3
  implements PacketOrBuilder
{
  /**
   * Empty instance; toBuilder and mergeScoreMessage compare against it by identity to skip work.
   */
  private static final ScoreMessage defaultInstance = new ScoreMessage();
  static final Parser parser = new ScoreParser();
  int bitField0;
  private byte memoizedIsInitialized = -1;
  int score;
  /**
   * Null when no entry was parsed; internalGetScores substitutes an empty map.
   */
  MapField scores;
  
  private ScoreMessage()
  {
    this.score = 0;
  }
  
  private ScoreMessage(GeneratedMessageV3.Builder builder)
  {
    super(builder);
  }
  
  ScoreMessage(GeneratedMessageV3.Builder builder, byte marker)
  {
    this(builder);
  }
  
  /**
   * Reads until tag 0 or a tag the unknown-field reader refuses; tag 8 is field 1 as a varint
   * (1<<3|0) and tag 18 is field 2 as length-delimited (2<<3|2), and a repeated field 1 keeps the
   * last value.
   */
  private ScoreMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    boolean done = false;
    // Bit 2 marks that the map field has already been created.
    int mutableBitField0 = 0;
    while (!done)
    {
      try
      {
        try
        {
          int tag = input.readTag();
          if (tag != 0)
          {
            if (tag == 8)
            {
              this.score = input.readInt32();
              continue;
            }
            if (tag == 18)
            {
              if ((mutableBitField0 & 0x2) != 2)
              {
                // Created on the first entry only, so an entry-free message keeps scores null.
                this.scores = MapField.newMapField(ScoreEntryHolder.entryDefaults);
                mutableBitField0 |= 2;
              }
              MapEntry entry = (MapEntry)input.readMessage(ScoreEntryHolder.entryDefaults.getParserForType(), extensionRegistry);
              // A repeated key replaces the value stored for it earlier.
              this.scores.getMutableMap().put(entry.getKey(), entry.getValue());
              continue;
            }
            // Other tags are kept in unknownFields and written back by writeTo.
            if (parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
              continue;
            }
          }
          done = true;
        }
        catch (InvalidProtocolBufferException e)
        {
          throw e.setUnfinishedMessage(this);
        }
        catch (IOException e)
        {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
      }
      catch (Throwable e)
      {
        // Unknown fields are set before rethrowing so the unfinished message attached to the
        // exception carries them.
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
        throw e;
      }
    }
    this.unknownFields = unknownFieldsBuilder.build();
    makeExtensionsImmutable();
  }
  
  ScoreMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker)
    throws InvalidProtocolBufferException
  {
    this(input, extensionRegistry);
  }
  
  public static ScoreMessageBuilder newBuilder(ScoreMessage prototype)
  {
    // Starts from an empty builder and merges prototype into it through mergeScoreMessage.
    return defaultInstance.toBuilder().mergeScoreMessage(prototype);
  }
  
  public static ScoreMessage getDefaultInstance()
  {
    return defaultInstance;
  }
  
  public static Parser getParser()
  {
    return parser;
  }
  
  final MapField internalGetScores()
  {
    if (this.scores == null) {
      // Shared empty map so equals, hashCode, size and writeTo need no null check.
      return MapField.emptyMapField(ScoreEntryHolder.entryDefaults);
    }
    return this.scores;
  }
  
  public final int getScore()
  {
    return this.score;
  }
  
  @Override
  public final ScoreMessageBuilder toBuilder()
  {
    if (this == defaultInstance) {
      // The default instance has nothing to copy, so no merge is run.
      return new ScoreMessageBuilder((byte) 0);
    }
    return new ScoreMessageBuilder((byte) 0).mergeScoreMessage(this);
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ScoreMessage)) {
      return super.equals(obj);
    }
    ScoreMessage other = (ScoreMessage)obj;
    // Equal when score, map contents and unknown fields all match; other types go to the
    // superclass.
    boolean same = (this.score == other.score) && (internalGetScores().equals(other.internalGetScores()));
    if (!same) {
      return false;
    }
    return this.unknownFields.equals(other.unknownFields);
  }
  
  @Override
  public final Message getDefaultInstanceForType()
  {
    return defaultInstance;
  }
  
  @Override
  public final Parser getParserForType()
  {
    return parser;
  }
  
  @Override
  public final int getSerializedSize()
  {
    int memoized = this.memoizedSize;
    if (memoized != -1) {
      return memoized;
    }
    int size = 0;
    int score = this.score;
    // Zero is left off the wire. Example: score 5 costs one tag byte plus one varint byte, 2 in
    // all; a negative score is sign-extended to a 10-byte varint, 11 in all.
    if (score != 0) {
      size = 0 + CodedOutputStream.computeInt32Size(1, score);
    }
    for (Map.Entry entry : (Set<Map.Entry>) internalGetScores().getMap().entrySet()) {
      // Each entry is sized as a length-delimited entry message under field 2.
      size += CodedOutputStream.computeMessageSize(2, ScoreEntryHolder.entryDefaults.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build());
    }
    int total = size + this.unknownFields.getSerializedSize();
    this.memoizedSize = total;
    return total;
  }
  
  @Override
  public final UnknownFieldSet getUnknownFields()
  {
    return this.unknownFields;
  }
  
  @Override
  public final int hashCode()
  {
    // 0 means not computed, so a hash of 0 is recomputed on each call.
    int memoized = this.memoizedHashCode;
    if (memoized != 0) {
      return memoized;
    }
    int descriptorHash = 779 + ProtoDescriptors.remainDescriptor.hashCode();
    int hash = 53 * (descriptorHash * 37 + 1) + this.score;
    if (!internalGetScores().getMap().isEmpty()) {
      // Added only when entries exist, so a null map and an empty one hash alike.
      hash = 53 * (hash * 37 + 2) + internalGetScores().hashCode();
    }
    int result = 29 * hash + this.unknownFields.hashCode();
    this.memoizedHashCode = result;
    return result;
  }
  
  @Override
  protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return ProtoDescriptors.remainAccessors.ensureFieldAccessorsInitialized(ScoreMessage.class, ScoreMessageBuilder.class);
  }
  
  @Override
  protected final MapField internalGetMapField(int fieldNumber)
  {
    // Field 2 is the only map; any other number throws.
    if (fieldNumber != 2) {
      throw new RuntimeException("Invalid map field number: " + fieldNumber);
    }
    return internalGetScores();
  }
  
  @Override
  public final boolean isInitialized()
  {
    byte b = this.memoizedIsInitialized;
    if (b == 1) {
      return true;
    }
    if (b == 0) {
      return false;
    }
    // No required fields exist, so the result is cached as 1.
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  @Override
  public final Message.Builder newBuilderForType()
  {
    return defaultInstance.toBuilder();
  }
  
  @Override
  protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
  {
    return new ScoreMessageBuilder(parent, (byte) 0);
  }
  
  @Override
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    // Same zero rule as getSerializedSize, so the computed size matches the bytes written.
    if (this.score != 0) {
      output.writeInt32(1, this.score);
    }
    GeneratedMessageV3.serializeStringMapTo(output, internalGetScores(), ScoreEntryHolder.entryDefaults, 2);
    this.unknownFields.writeTo(output);
  }
}
