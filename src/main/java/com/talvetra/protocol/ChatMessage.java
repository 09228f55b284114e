/*
 * Holds one chat record (four text fields and three numbers) and moves it to and from the protobuf
 * wire format. The stream constructor decodes tags into fields and keeps unrecognised ones in
 * unknownFields. writeTo and getSerializedSize emit the same fields back, skipping any that are
 * zero or empty. Text fields hold either a String or a ByteString and switch form when read.
 * ChatMessageBuilder fills a new instance through buildPartial, and ChatMessageParser reaches the
 * stream constructor. Size and hash are memoized in base-class fields the first time they are
 * asked for, so a later field change would not show up in them.
 */
package com.talvetra.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class ChatMessage extends GeneratedMessageV3 implements PacketOrBuilder {
  /**
   * Three-state cache for isInitialized: -1 means not yet checked, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * Every field starts at its proto3 default, so a field missing from the input reads as an empty
   * string or zero rather than null.
   */
  private ChatMessage() {
    sender = "";
    receiver = "";
    content = "";
    type = 0;
    timestamp = 0L;
    extra = "";
    ver = 0;
  }

  /**
   * The base constructor takes the builder's unknown fields; buildPartial assigns the seven fields
   * after this returns.
   */
  private ChatMessage(GeneratedMessageV3.Builder builder) {
    super(builder);
  }

  // Entry point for ChatMessageBuilder.
  ChatMessage(GeneratedMessageV3.Builder builder, byte unused) {
    // The byte parameter only tells this package-visible overload apart from the private one; its
    // value is ignored.
    this(builder);
  }

  private ChatMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    // No known field uses the registry, but a null registry is still rejected with a
    // NullPointerException before any input is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number times 8 plus the wire type. For example, 10 is field 1 with
        // type 2 (length-delimited), and 32 is field 4 with type 0 (varint); 0 means end of input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised tags are kept in unknownFields so they are written again by writeTo; a
            // false return, as for an end-group tag, ends the loop.
            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8
            // instead of replacing bad characters.
            this.sender = input.readStringRequireUtf8();
            break;
          }
          case 18: {
            this.receiver = input.readStringRequireUtf8();
            break;
          }
          case 26: {
            this.content = input.readStringRequireUtf8();
            break;
          }
          case 32: {
            this.type = input.readInt32();
            break;
          }
          case 40: {

            // A field that appears twice is simply overwritten, so the last value read wins.
            this.timestamp = input.readInt64();
            break;
          }
          case 50: {
            this.extra = input.readStringRequireUtf8();
            break;
          }
          case 56: {
            this.ver = input.readInt32();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message travels on the exception, so mergeFromInput in the builders can
      // still merge what was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O failures are wrapped, so this constructor only ever throws
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure, so even the unfinished message attached to an
      // exception has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  // Entry point for ChatMessageParser.
  ChatMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
    this(input, extensionRegistry);
  }

  @Override
  protected final GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is shared with ChatMessageBuilder through ProtoDescriptors.msgV2Accessors
    // and is set up on first use.
    return ProtoDescriptors.msgV2Accessors
        .ensureFieldAccessorsInitialized(ChatMessage.class, ChatMessageBuilder.class);
  }

  /**
   * Holds either a String or a ByteString. Each accessor converts and writes the converted form back, so
   * the field caches whichever form was last asked for. volatile makes that write-back visible to
   * other threads without locking.
   */
  volatile Object sender;
  /**
   * A ByteString left here by getSenderBytes or copied in by the builder is decoded once and
   * replaced by its String.
   */
  public final String getSender() {
    Object ref = sender;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      sender = s;
      return s;
    }
  }
  /**
   * Used by the emptiness checks in writeTo and getSerializedSize. After a call, sender holds the
   * ByteString form.
   */
  private ByteString
      getSenderBytes() {
    Object ref = sender;
    if (ref instanceof String) {
      ByteString b =ByteString.copyFromUtf8((String) ref);
      sender = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Uses the same String/ByteString caching as sender.
   */
  volatile Object receiver;
  public final String getReceiver() {
    Object ref = receiver;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      receiver = s;
      return s;
    }
  }
  private ByteString
      getReceiverBytes() {
    Object ref = receiver;
    if (ref instanceof String) {
      ByteString b =ByteString.copyFromUtf8((String) ref);
      receiver = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  volatile Object content;
  public final String getContent() {
    Object ref = content;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      content = s;
      return s;
    }
  }
  private ByteString
      getContentBytes() {
    Object ref = content;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      content = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  int type;
  public final int getType() {
    return type;
  }

  long timestamp;
  public final long getTimestamp() {
    return timestamp;
  }

  volatile Object extra;
  public final String getExtra() {
    Object ref = extra;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      extra = s;
      return s;
    }
  }
  private ByteString
      getExtraBytes() {
    Object ref = extra;
    if (ref instanceof String) {
      ByteString b =ByteString.copyFromUtf8((String) ref);
      extra = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  int ver;
  public final int getVer() {
    return ver;
  }

  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the first check succeeds and stores 1; later calls return at the
    // first test.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Each text field is sent only if non-empty. The bytes check also leaves the field in
    // ByteString form, so writeString writes those bytes without encoding the text again.
    if (!getSenderBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, sender);
    }
    if (!getReceiverBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, receiver);
    }
    if (!getContentBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, content);
    }
    // Numbers equal to zero are skipped, because a proto3 reader treats a missing field as zero.
    if (type != 0) {
      output.writeInt32(4, type);
    }
    if (timestamp != 0L) {
      output.writeInt64(5, timestamp);
    }
    if (!getExtraBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 6, extra);
    }
    if (ver != 0) {
      output.writeInt32(7, ver);
    }
    // Unknown fields go last, after the known fields in field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSize;
    // -1 means no size has been computed yet; a cached size is returned without walking the fields
    // again.
    if (size != -1) return size;

    size = 0;
    if (!getSenderBytes().isEmpty()) {
      // Each string costs its tag, a length varint and its bytes. For example, sender "bob" costs
      // 1 + 1 + 3 = 5 bytes.
      size += GeneratedMessageV3.computeStringSize(1, sender);
    }
    if (!getReceiverBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, receiver);
    }
    if (!getContentBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, content);
    }
    if (type != 0) {
      size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, type);
    }
    if (timestamp != 0L) {
      // timestamp 1 costs 2 bytes: tag 40 plus a one-byte varint. A negative timestamp takes a
      // ten-byte varint.
      size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, timestamp);
    }
    if (!getExtraBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(6, extra);
    }
    if (ver != 0) {
      size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, ver);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of other types fall back to the base comparison.
    if (!(obj instanceof ChatMessage)) {
      return super.equals(obj);
    }
    ChatMessage other = (ChatMessage) obj;

    // Decoded strings are compared, so a String form and a ByteString form of the same text count
    // as equal.
    if (!getSender()
        .equals(other.getSender())) return false;
    if (!getReceiver()
        .equals(other.getReceiver())) return false;
    if (!getContent()
        .equals(other.getContent())) return false;
    if (getType()
        != other.getType()) return false;
    if (getTimestamp()
        != other.getTimestamp()) return false;
    if (!getExtra()
        .equals(other.getExtra())) return false;
    if (getVer()
        != other.getVer()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // 0 stands for not yet computed, so a hash that really comes out as 0 is recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor hash keeps other message types with the same field values apart; each field
    // then mixes in its number and then its value.
    hash = (19 * hash) + ProtoDescriptors.msgV2Descriptor.hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getSender().hashCode();
    hash = (37 * hash) + 2;
    hash = (53 * hash) + getReceiver().hashCode();
    hash = (37 * hash) + 3;
    hash = (53 * hash) + getContent().hashCode();
    hash = (37 * hash) + 4;
    hash = (53 * hash) + getType();
    hash = (37 * hash) + 5;
    // hashLong folds the 64-bit timestamp into an int.
    hash = (53 * hash) + Internal.hashLong(
        getTimestamp());
    hash = (37 * hash) + 6;
    hash = (53 * hash) + getExtra().hashCode();
    hash = (37 * hash) + 7;
    hash = (53 * hash) + getVer();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Shared empty message, used as the no-op case in toBuilder and mergeMessage and as the starting
   * point for newBuilderForType.
   */
  private static final ChatMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ChatMessage();
  }

  public static ChatMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser
      parser() {
    return PARSER;
  }

  /**
   * One parser instance serves every caller; ChatMessageParser has no fields.
   */
  static final Parser PARSER = new ChatMessageParser();

  @Override
  public final Parser getParserForType() {
    return PARSER;
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final ChatMessageBuilder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped.
    if (this == DEFAULT_INSTANCE) {
      return new ChatMessageBuilder((byte) 0);
    }
    return new ChatMessageBuilder((byte) 0).mergeMessage(this);
  }

  @Override
  public final Message.Builder newBuilderForType() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  @Override
  protected final Message.Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    // Builds a builder attached to a parent builder, with the parent passed through as
    // BuilderParent.
    return new ChatMessageBuilder(parent, (byte) 0);
  }

  /**
   * Returns a new builder holding p's non-default fields; changes to that builder do not reach p.
   */
  public static ChatMessageBuilder builderFrom(ChatMessage p){
      return ChatMessage.getDefaultInstance().toBuilder().mergeMessage(p);
  }
}
