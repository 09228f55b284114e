/*
 * Defines a protobuf message with one string field (number 1) and one string-keyed map (number 2),
 * and hand-writes its wire parsing, size computation, serialization, equality and hashing. Bytes
 * enter through LabelParser, which calls the stream constructor; that constructor's loop fills
 * label and labels and collects unknown fields. Instances built elsewhere arrive through the
 * builder constructor, and the default instance is the empty starting point for toBuilder and
 * newBuilder. Serialized size and hash code are computed once and cached in inherited fields, so
 * those caches rely on an instance not changing after construction.
 */
package com.talvetra.protocol;

import com.google.protobuf.ByteString;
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

/**
 * Message with a string label (field 1) and a string-keyed map (field 2) whose entries follow
 * TextFieldInfos.labelsEntryDefault. Its builder type is PageMessageBuilder.
 */
public final class LabelMessage extends GeneratedMessageV3
  implements PacketOrBuilder
{
  /**
   * Shared empty instance; toBuilder compares against it by identity to skip merging.
   */
  private static final LabelMessage defaultInstance = new LabelMessage();
  static final Parser parser = new LabelParser();
  int bitField0;
  /**
   * -1 means not checked yet; isInitialized stores 1 on its first call.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Holds either a String or its UTF-8 ByteString, and getLabel and getLabelBytes each store the
   * form they convert to so later reads skip the conversion; volatile makes a swapped-in value
   * visible to other threads.
   */
  volatile Object label;
  /**
   * Left null when no map entry was parsed; readers go through internalGetLabels, which
   * substitutes an empty map.
   */
  MapField labels;
  
  private LabelMessage()
  {
    this.label = "";
  }
  
  private LabelMessage(GeneratedMessageV3.Builder builder)
  {
    super(builder);
  }
  
  LabelMessage(GeneratedMessageV3.Builder builder, byte marker)
  {
    this(builder);
  }
  
  /**
   * Reads tag by tag until tag 0 (end of input) or a tag the unknown-field reader refuses; tag 10
   * is field 1 as length-delimited (1<<3|2) and tag 18 is field 2 (2<<3|2), and a repeated field 1
   * overwrites the earlier value.
   */
  private LabelMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            if (tag == 10)
            {
              this.label = input.readStringRequireUtf8();
              continue;
            }
            if (tag == 18)
            {
              if ((mutableBitField0 & 0x2) != 2)
              {
                // Created on the first entry only, so a message with no entries keeps labels null.
                this.labels = MapField.newMapField(TextFieldInfos.labelsEntryDefault);
                mutableBitField0 |= 2;
              }
              MapEntry entry = (MapEntry)input.readMessage(TextFieldInfos.labelsEntryDefault.getParserForType(), extensionRegistry);
              // A repeated key replaces the value stored for it earlier.
              this.labels.getMutableMap().put(entry.getKey(), entry.getValue());
              continue;
            }
            // Any other tag is kept in unknownFields, which writeTo emits again at the end.
            if (parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
              continue;
            }
          }
          done = true;
        }
        catch (InvalidProtocolBufferException e)
        {
          // Attaching this lets a caller recover the fields read before the failure.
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
        // exception carries them too.
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
        throw e;
      }
    }
    this.unknownFields = unknownFieldsBuilder.build();
    makeExtensionsImmutable();
  }
  
  LabelMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker)
    throws InvalidProtocolBufferException
  {
    this(input, extensionRegistry);
  }
  
  public static PageMessageBuilder newBuilder(LabelMessage prototype)
  {
    // Starts from an empty builder and hands prototype to its mergeMessage.
    return defaultInstance.toBuilder().mergeMessage(prototype);
  }
  
  public static LabelMessage getDefaultInstance()
  {
    return defaultInstance;
  }
  
  public static Parser getParser()
  {
    return parser;
  }
  
  /**
   * Converts the label to UTF-8 once and stores the bytes in place of the String; because writeTo
   * and getSerializedSize call this first, label is a ByteString when they pass it on. Example: an
   * empty label gives an empty ByteString, so field 1 is omitted.
   */
  private ByteString getLabelBytes()
  {
    Object value = this.label;
    if ((value instanceof String))
    {
      ByteString bytes = ByteString.copyFromUtf8((String)value);
      this.label = bytes;
      return bytes;
    }
    return (ByteString)value;
  }
  
  /**
   * Returns a shared empty map when none was parsed, so equals, hashCode, size and writeTo need no
   * null check.
   */
  final MapField internalGetLabels()
  {
    if (this.labels == null) {
      return MapField.emptyMapField(TextFieldInfos.labelsEntryDefault);
    }
    return this.labels;
  }
  
  public final String getLabel()
  {
    Object value = this.label;
    if ((value instanceof String)) {
      return (String)value;
    }
    String str = ((ByteString)value).toStringUtf8();
    this.label = str;
    return str;
  }
  
  @Override
  public final PageMessageBuilder toBuilder()
  {
    // The default instance has nothing to copy, so a fresh builder is returned without a merge.
    if (this == defaultInstance) {
      return new PageMessageBuilder((byte) 0);
    }
    return new PageMessageBuilder((byte) 0).mergeMessage(this);
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof LabelMessage)) {
      // Objects that are not a LabelMessage are compared by the superclass.
      return super.equals(obj);
    }
    LabelMessage other = (LabelMessage)obj;
    // Compares decoded label text and map contents, then unknown fields; the cached size and hash
    // play no part.
    boolean same = (getLabel().equals(other.getLabel())) && (internalGetLabels().equals(other.internalGetLabels()));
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
    // -1 marks the size as not computed yet.
    int memoized = this.memoizedSize;
    if (memoized != -1) {
      return memoized;
    }
    int size = 0;
    // An empty label costs zero bytes, matching writeTo, which skips it.
    if (!getLabelBytes().isEmpty()) {
      size = 0 + GeneratedMessageV3.computeStringSize(1, this.label);
    }
    for (Map.Entry entry : (Set<Map.Entry>) internalGetLabels().getMap().entrySet()) {
      // Each entry is sized as a length-delimited entry message under field 2, built from its key
      // and value.
      size += CodedOutputStream.computeMessageSize(2, TextFieldInfos.labelsEntryDefault.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build());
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
    // 0 means not computed, so a hash that happens to be 0 is recomputed on each call.
    int memoized = this.memoizedHashCode;
    if (memoized != 0) {
      return memoized;
    }
    int descriptorHash = 779 + ProtoDescriptors.notifyDescriptor.hashCode();
    int hash = 53 * (descriptorHash * 37 + 1) + getLabel().hashCode();
    if (!internalGetLabels().getMap().isEmpty()) {
      // The map term is added only when entries exist, so a null map and an empty map hash alike.
      hash = 53 * (hash * 37 + 2) + internalGetLabels().hashCode();
    }
    int result = 29 * hash + this.unknownFields.hashCode();
    this.memoizedHashCode = result;
    return result;
  }
  
  @Override
  protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return ProtoDescriptors.notifyAccessors.ensureFieldAccessorsInitialized(LabelMessage.class, PageMessageBuilder.class);
  }
  
  @Override
  protected final MapField internalGetMapField(int fieldNumber)
  {
    if (fieldNumber != 2) {
      // Field 2 is the only map; reflection asking for any other number gets this exception.
      throw new RuntimeException("Invalid map field number: " + fieldNumber);
    }
    return internalGetLabels();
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
    // No required fields are checked, so the result is cached as 1.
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
    return new PageMessageBuilder(parent, (byte) 0);
  }
  
  @Override
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    if (!getLabelBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, this.label);
    }
    // Map entries follow field 1 under number 2, and unknown fields are written last.
    GeneratedMessageV3.serializeStringMapTo(output, internalGetLabels(), TextFieldInfos.labelsEntryDefault, 2);
    this.unknownFields.writeTo(output);
  }
}
