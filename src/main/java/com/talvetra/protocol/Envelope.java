/*
 * Defines a protocol-buffer message made of an enum `code` (field 1) and a single payload chosen
 * from fields 2 to 13. The payload is stored in one `Object` slot, and `payloadCase_` records
 * which field it is. The parsing constructor reads wire tags into those two slots. `writeTo`,
 * `getSerializedSize`, `equals` and `hashCode` all branch on `payloadCase_`, so each payload type
 * appears in all of them under the same field number. Size and hash are cached in inherited memo
 * fields after their first computation. Builders come from `createBuilder`, and parsing from
 * `PARSER`.
 */
package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class Envelope extends
    GeneratedMessageV3 implements
    PacketOrBuilder {
  /**
   * A shared empty message with `code_` 0 and no payload. `getDefaultInstance`,
   * `getDefaultInstanceForType` and `newBuilderForType` all return or start from it, and
   * `createBuilder` recognises it by identity.
   */
  private static final Envelope DEFAULT_INSTANCE = new Envelope();
  /**
   * Used by `parseFrom` and `getParserForType`; each parse ends up in the stream constructor below
   * through `EnvelopeParser`.
   */
  static final Parser PARSER = new EnvelopeParser();
  // field number of the payload that is currently set, 0 if none
  int payloadCase_ = 0;
  /**
   * Caches the result of `isInitialized`: -1 means not yet checked, 1 means true and 0 means
   * false.
   */
  private byte memoizedInit = -1;
  /**
   * Holds the raw enum number as read or built, including numbers `PayloadType` has no constant
   * for.
   */
  int code_;
  /**
   * Holds the one payload message, or nothing when `payloadCase_` is 0. Its runtime class must
   * match `payloadCase_`, because every getter, `writeTo` and `getSerializedSize` casts it
   * according to that number.
   */
  Object payload;

  /**
   * Starts a message with no code and no payload; `DEFAULT_INSTANCE` uses it, and so does the
   * parsing constructor before it reads anything.
   */
  private Envelope() {
    code_ = 0;
  }

  private Envelope(GeneratedMessageV3.Builder builder) {
    super(builder);
  }

  /**
   * The unused byte only tells this package-visible overload apart from the private builder
   * constructor.
   */
  Envelope(GeneratedMessageV3.Builder builder, byte unused) {
    this(builder);
  }

  /**
   * Builds a message by reading tags until end of input or an end-group tag. Any unknown fields
   * met along the way are collected and attached in the `finally` block.
   */
  private Envelope(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any input is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left by 3, ORed with the wire type, and `readTag`
        // returns 0 at end of input. For example, 8 is field 1 as a varint, 18 is field 2
        // length-delimited (2<<3|2) and 106 is field 13 (13<<3|2).
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8: {
            code_ = input.readEnum();
            break;
          }
          case 18: {
            ResultBuilder subBuilder = null;
            // If the same payload field occurs twice, the second copy is merged into the first
            // rather than replacing it. If a different payload field came earlier, `subBuilder`
            // stays null and the new message replaces it. For example, field 2 followed by field 3
            // leaves a `Request` with case 3.
            if (payloadCase_ == 2) {
              subBuilder = ((Disconnect) payload).toBuilder();
            }
            payload = input.readMessage(Disconnect.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeResult((Disconnect) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 2;
            break;
          }
          case 26: {
            RequestBuilder subBuilder = null;
            if (payloadCase_ == 3) {
              subBuilder = ((Request) payload).toBuilder();
            }
            payload = input.readMessage(Request.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeRequest((Request) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 3;
            break;
          }
          case 34: {
            PayloadBuilder subBuilder = null;
            if (payloadCase_ == 4) {
              subBuilder = ((PayloadMessage) payload).toBuilder();
            }
            payload =
                input.readMessage(PayloadMessage.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFromPayload((PayloadMessage) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 4;
            break;
          }
          case 42: {
            TextMessageBuilder subBuilder = null;
            if (payloadCase_ == 5) {
              subBuilder = ((TextMessage) payload).toBuilder();
            }
            payload =
                input.readMessage(TextMessage.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeMessage((TextMessage) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 5;
            break;
          }
          case 50: {
            MsgInfoBuilder subBuilder = null;
            if (payloadCase_ == 6) {
              subBuilder = ((MsgInfo) payload).toBuilder();
            }
            payload =
                input.readMessage(MsgInfo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((MsgInfo) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 6;
            break;
          }
          case 58: {
            ScoreMessageBuilder subBuilder = null;
            if (payloadCase_ == 7) {
              subBuilder = ((ScoreMessage) payload).toBuilder();
            }
            payload =
                input.readMessage(ScoreMessage.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeScoreMessage((ScoreMessage) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 7;
            break;
          }
          case 66: {
            PageMessageBuilder subBuilder = null;
            if (payloadCase_ == 8) {
              subBuilder = ((LabelMessage) payload).toBuilder();
            }
            payload =
                input.readMessage(LabelMessage.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeMessage((LabelMessage) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 8;
            break;
          }
          case 74: {
            ProfileBuilder subBuilder = null;
            if (payloadCase_ == 9) {
              subBuilder = ((Header) payload).toBuilder();
            }
            payload =
                input.readMessage(Header.getParser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeProfile((Header) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 9;
            break;
          }
          case 82: {
            ChatMessageBuilder subBuilder = null;
            if (payloadCase_ == 10) {
              subBuilder = ((ChatMessage) payload).toBuilder();
            }
            payload =
                input.readMessage(ChatMessage.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeMessage((ChatMessage) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 10;
            break;
          }
          case 90: {
            UserProfileBuilder subBuilder = null;
            if (payloadCase_ == 11) {
              subBuilder = ((MessageInfo) payload).toBuilder();
            }
            payload =
                input.readMessage(MessageInfo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((MessageInfo) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 11;
            break;
          }
          case 98: {
            MessageDataBuilder subBuilder = null;
            if (payloadCase_ == 12) {
              subBuilder = ((MessageData) payload).toBuilder();
            }
            payload =
                input.readMessage(MessageData.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFromMessage((MessageData) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 12;
            break;
          }
          case 106: {
            InfoBuilder subBuilder = null;
            if (payloadCase_ == 13) {
              subBuilder = ((SessionInfo) payload).toBuilder();
            }
            payload =
                input.readMessage(SessionInfo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeInfo((SessionInfo) payload);
              payload = subBuilder.buildPartial();
            }
            payloadCase_ = 13;
            break;
          }
          // Tags not listed above are kept in `unknownFields` so they are written back out
          // unchanged. A false return, as for an end-group tag, stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so a caller can still recover what was read before the
      // error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O errors are wrapped, so callers only ever see InvalidProtocolBufferException from this constructor.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message carries the unknown
      // fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  Envelope(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry,
      byte unused)
      throws InvalidProtocolBufferException {
    this(input, extensionRegistry);
  }

  /**
   * Throws `InvalidProtocolBufferException` on malformed bytes rather than returning a partial
   * message.
   */
  public static Envelope parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return (Envelope) PARSER.parseFrom(data);
  }

  public static Envelope getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The default instance needs no copying, so it gets a fresh empty builder. Any other message is
   * copied into the builder through `mergePacket`.
   */
  private PacketBuilder createBuilder() {
    if (this == DEFAULT_INSTANCE) {
      return new PacketBuilder((byte) 0);
    }
    return new PacketBuilder((byte) 0).mergePacket(this);
  }

  public final PayloadCase
  getPayloadCase() {
    // A `payloadCase_` of 0 means no payload is set; this is the only reliable way to tell that
    // from an empty payload, because the typed getters return defaults.
    return PayloadCase.forNumber(
        payloadCase_);
  }

  /**
   * @return The enum numeric value on the wire for code.
   */
  public final int getCode() {
    return code_;
  }

  /**
   * @return The code, or {@code UNRECOGNIZED} for an unknown value.
   */
  public final PayloadType getCodeEnum() {
    // `forNumber` gives null for numbers outside `PayloadType`, which are reported as
    // `UNRECOGNIZED`. The raw number stays available through `getCode`.
    PayloadType result = PayloadType.forNumber(code_);
    return result == null ? PayloadType.UNRECOGNIZED : result;
  }

  /**
   * Returns the stored payload only when case 2 is active. Otherwise it returns the `Disconnect`
   * default instance and never null, and the other payload getters follow the same pattern.
   */
  public final Disconnect getDisconnect() {
    if (payloadCase_ == 2) {
       return (Disconnect) payload;
    }
    return Disconnect.getDefaultInstance();
  }

  public final Request getRequest() {
    if (payloadCase_ == 3) {
       return (Request) payload;
    }
    return Request.getDefaultInstance();
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An object of another class is handed to the inherited comparison instead of returning false
    // directly.
    if (!(obj instanceof Envelope)) {
      return super.equals(obj);
    }
    Envelope other = (Envelope) obj;

    boolean result = true;
    result = result && (code_
        == other.code_);
    result = result && getPayloadCase().equals(
        other.getPayloadCase());
    // Stops here when the codes or payload cases differ, so the switch below only compares
    // payloads of the same type.
    if (!result) return false;
    // Only the active payload is compared. Case 0 has no payload, so only the code and the unknown
    // fields decide equality.
    switch (payloadCase_) {
      case 2:
        result = result && getDisconnect()
            .equals(other.getDisconnect());
        break;
      case 3:
        result = result && getRequest()
            .equals(other.getRequest());
        break;
      case 4:
        result = result && getPayloadMessage()
            .equals(other.getPayloadMessage());
        break;
      case 5:
        result = result && getTextMessage()
            .equals(other.getTextMessage());
        break;
      case 6:
        result = result && getAckMessage()
            .equals(other.getAckMessage());
        break;
      case 7:
        result = result && getScoreMessage()
            .equals(other.getScoreMessage());
        break;
      case 8:
        result = result && getLabelMessage()
            .equals(other.getLabelMessage());
        break;
      case 9:
        result = result && getHeader()
            .equals(other.getHeader());
        break;
      case 10:
        result = result && getChatMessage()
            .equals(other.getChatMessage());
        break;
      case 11:
        result = result && getMessageInfo()
            .equals(other.getMessageInfo());
        break;
      case 12:
        result = result && getMessageData()
            .equals(other.getMessageData());
        break;
      case 13:
        result = result && getSessionInfo()
            .equals(other.getSessionInfo());
        break;
      case 0:
      default:
    }
    // Unknown fields count too, so two messages that differ only in unrecognised tags are not
    // equal.
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  public final PayloadMessage getPayloadMessage() {
    if (payloadCase_ == 4) {
       return (PayloadMessage) payload;
    }
    return PayloadMessage.getDefaultInstance();
  }

  public final TextMessage getTextMessage() {
    if (payloadCase_ == 5) {
       return (TextMessage) payload;
    }
    return TextMessage.getDefaultInstance();
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Parser getParserForType() {
    return PARSER;
  }

  @Override
  public final int getSerializedSize() {
    // `memoizedSize` is -1 until the first call; after that the cached value is returned without
    // walking the fields again.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // A code equal to `PayloadType.RET`'s number is left out of the output. `writeTo` uses the
    // same condition, and the two must stay in step or the computed size will not match the bytes
    // written.
    if (code_ != PayloadType.RET.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(1, code_);
    }
    // At most one of these blocks adds anything, because `payloadCase_` holds a single number.
    // Each block's field number must match the one used in `writeTo`.
    if (payloadCase_ == 2) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, (Disconnect) payload);
    }
    if (payloadCase_ == 3) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, (Request) payload);
    }
    if (payloadCase_ == 4) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, (PayloadMessage) payload);
    }
    if (payloadCase_ == 5) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, (TextMessage) payload);
    }
    if (payloadCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, (MsgInfo) payload);
    }
    if (payloadCase_ == 7) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(7, (ScoreMessage) payload);
    }
    if (payloadCase_ == 8) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(8, (LabelMessage) payload);
    }
    if (payloadCase_ == 9) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(9, (Header) payload);
    }
    if (payloadCase_ == 10) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(10, (ChatMessage) payload);
    }
    if (payloadCase_ == 11) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(11, (MessageInfo) payload);
    }
    if (payloadCase_ == 12) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(12, (MessageData) payload);
    }
    if (payloadCase_ == 13) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(13, (SessionInfo) payload);
    }
    // Unknown fields kept from parsing are written out, so they count toward the size.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  public final MsgInfo getAckMessage() {
    if (payloadCase_ == 6) {
       return (MsgInfo) payload;
    }
    return MsgInfo.getDefaultInstance();
  }

  @Override
  public final int hashCode() {
    // A stored 0 is treated as "not yet computed", so a hash that happens to work out to 0 is
    // rebuilt on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The hash mixes in the descriptor first, then for each present field its number followed by
    // its value. Field 1 is mixed in even when the code is 0. For a message whose only payload is
    // field 2, the mix is code, then 37*hash+2, then 53*hash plus the `Disconnect` hash.
    hash = (19 * hash) + ProtoDescriptors.packetDescriptor.hashCode();

    hash = (37 * hash) + 1;
    hash = (53 * hash) + code_;

    switch (payloadCase_) {
      case 2:
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getDisconnect().hashCode();
        break;
      case 3:
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getRequest().hashCode();
        break;
      case 4:
        hash = (37 * hash) + 4;
        hash = (53 * hash) + getPayloadMessage().hashCode();
        break;
      case 5:
        hash = (37 * hash) + 5;
        hash = (53 * hash) + getTextMessage().hashCode();
        break;
      case 6:
        hash = (37 * hash) + 6;
        hash = (53 * hash) + getAckMessage().hashCode();
        break;
      case 7:
        hash = (37 * hash) + 7;
        hash = (53 * hash) + getScoreMessage().hashCode();
        break;
      case 8:
        hash = (37 * hash) + 8;
        hash = (53 * hash) + getLabelMessage().hashCode();
        break;
      case 9:
        hash = (37 * hash) + 9;
        hash = (53 * hash) + getHeader().hashCode();
        break;
      case 10:
        hash = (37 * hash) + 10;
        hash = (53 * hash) + getChatMessage().hashCode();
        break;
      case 11:
        hash = (37 * hash) + 11;
        hash = (53 * hash) + getMessageInfo().hashCode();
        break;
      case 12:
        hash = (37 * hash) + 12;
        hash = (53 * hash) + getMessageData().hashCode();
        break;
      case 13:
        hash = (37 * hash) + 13;
        hash = (53 * hash) + getSessionInfo().hashCode();
        break;
      default:
        break;
    }
    // Unknown fields are included, matching `equals`, so equal messages hash alike.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public final ScoreMessage getScoreMessage() {
    if (payloadCase_ == 7) {
       return (ScoreMessage) payload;
    }
    return ScoreMessage.getDefaultInstance();
  }

  @Override
  protected final GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Ties reflective field access to `Envelope` and `PacketBuilder`; the table is initialized on
    // first use.
    return ProtoDescriptors.packetAccessors
        .ensureFieldAccessorsInitialized(Envelope.class, PacketBuilder.class);
  }

  @Override
  public final boolean isInitialized() {
    // No required fields are checked, so the first call records 1 and every later call returns
    // true from the cache.
    byte isInitialized = memoizedInit;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedInit = 1;
    return true;
  }

  public final LabelMessage getLabelMessage() {
    if (payloadCase_ == 8) {
       return (LabelMessage) payload;
    }
    return LabelMessage.getDefaultInstance();
  }

  public final Header getHeader() {
    if (payloadCase_ == 9) {
       return (Header) payload;
    }
    return Header.getDefaultInstance();
  }

  public final ChatMessage getChatMessage() {
    if (payloadCase_ == 10) {
       return (ChatMessage) payload;
    }
    return ChatMessage.getDefaultInstance();
  }

  public final MessageInfo getMessageInfo() {
    if (payloadCase_ == 11) {
       return (MessageInfo) payload;
    }
    return MessageInfo.getDefaultInstance();
  }

  public final MessageData getMessageData() {
    if (payloadCase_ == 12) {
       return (MessageData) payload;
    }
    return MessageData.getDefaultInstance();
  }

  @Override
  public final Message.Builder newBuilderForType() {
    // Starting from the default instance yields an empty builder without copying any fields.
    return DEFAULT_INSTANCE.createBuilder();
  }

  @Override
  protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    // Creates a builder tied to a parent, for use when this message is edited as a nested field of
    // another builder.
    return new PacketBuilder(parent, (byte) 0);
  }

  public final SessionInfo getSessionInfo() {
    if (payloadCase_ == 13) {
       return (SessionInfo) payload;
    }
    return SessionInfo.getDefaultInstance();
  }

  @Override
  public final Message.Builder toBuilder() {
    return createBuilder();
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order: the code, then the active payload, then the
    // unknown fields. The conditions mirror `getSerializedSize`.
    if (code_ != PayloadType.RET.getNumber()) {
      output.writeEnum(1, code_);
    }
    if (payloadCase_ == 2) {
      output.writeMessage(2, (Disconnect) payload);
    }
    if (payloadCase_ == 3) {
      output.writeMessage(3, (Request) payload);
    }
    if (payloadCase_ == 4) {
      output.writeMessage(4, (PayloadMessage) payload);
    }
    if (payloadCase_ == 5) {
      output.writeMessage(5, (TextMessage) payload);
    }
    if (payloadCase_ == 6) {
      output.writeMessage(6, (MsgInfo) payload);
    }
    if (payloadCase_ == 7) {
      output.writeMessage(7, (ScoreMessage) payload);
    }
    if (payloadCase_ == 8) {
      output.writeMessage(8, (LabelMessage) payload);
    }
    if (payloadCase_ == 9) {
      output.writeMessage(9, (Header) payload);
    }
    if (payloadCase_ == 10) {
      output.writeMessage(10, (ChatMessage) payload);
    }
    if (payloadCase_ == 11) {
      output.writeMessage(11, (MessageInfo) payload);
    }
    if (payloadCase_ == 12) {
      output.writeMessage(12, (MessageData) payload);
    }
    if (payloadCase_ == 13) {
      output.writeMessage(13, (SessionInfo) payload);
    }
    // Writes back the unrecognised tags read during parsing, so they survive a parse-and-write
    // round trip.
    unknownFields.writeTo(output);
  }
}
