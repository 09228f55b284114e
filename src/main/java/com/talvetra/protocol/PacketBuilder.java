/*
 * Builds Envelope messages for the protobuf runtime. The builder holds an integer code and one
 * oneof payload: typeCase_ holds the case number and payload_ holds the message object. Merging
 * from another Envelope, a generic Message or a wire stream all lead to mergePacket. It copies a
 * nonzero code and passes the other side's payload to a typed helper, which folds it into a
 * payload of the same case or replaces the current one. buildPartial copies code, payload and case
 * into a new Envelope, and build adds an initialization check on the result.
 */
package com.talvetra.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class PacketBuilder extends GeneratedMessageV3.Builder implements PacketOrBuilder {
  /**
   * Oneof case number of the held payload; 0 means none is set, and the merge helpers assign 2
   * through 13.
   */
  private int typeCase_ = 0;
  private int code_ = 0;
  /**
   * Payload message for the current typeCase_; null after construction or clear.
   */
  private Object payload_;
  /**
   * Resets base-builder state and all three fields, so a following buildPartial yields case 0 with
   * no payload copied.
   */
  public final PacketBuilder clear()
  {
    super.clear();
    this.code_ = 0;
    this.typeCase_ = 0;
    this.payload_ = null;
    return this;
  }

  public final Descriptors.Descriptor getDescriptorForType()
  {
    return ProtoDescriptors.packetDescriptor;
  }

  protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    // ensureFieldAccessorsInitialized binds the shared accessor table to Envelope and this builder
    // class, which the reflective setField, clearField and similar calls rely on.
    return ProtoDescriptors.packetAccessors.ensureFieldAccessorsInitialized(Envelope.class, PacketBuilder.class);
  }

  private PacketBuilder()
  {
    // The flag is only read; this builder creates no nested field builders.
    boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }

  // Package-private variant that delegates to the private constructor.
  PacketBuilder(byte marker)
  {
    // The marker byte is ignored; it only gives this overload a signature distinct from the
    // private constructor.
    this();
  }

  private PacketBuilder(Object parent)
  {
    // Hands the base builder the parent obtained from ProtoAccess.parentOf; the base builder
    // reports later onChanged calls to it.
    super(ProtoAccess.parentOf(parent));
    boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
  }

  // Package-private variant that delegates to the private constructor.
  PacketBuilder(Object parent, byte marker)
  {
    // As with the no-parent variant, the marker value is ignored and only distinguishes the
    // overload.
    this(parent);
  }

  public final Envelope getDefaultInstanceForType()
  {
    return Envelope.getDefaultInstance();
  }

  public final PacketBuilder clone()
  {
    return (PacketBuilder)super.clone();
  }

  public final boolean isInitialized()
  {
    // Always true, since the builder declares no required fields of its own to check.
    return true;
  }

  public final Envelope build()
  {
    // Reuses buildPartial, then throws only if the Envelope's own isInitialized check fails.
    Envelope result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  public final Envelope buildPartial()
  {
    // The byte argument selects an Envelope constructor that takes this builder; code, payload and
    // case are then copied in one at a time.
    Envelope result = new Envelope(this, (byte)0);
    result.code_ = this.code_;
    // Each branch copies the same payload_ reference, so together they copy it only for cases 2
    // through 13; with case 0 the result's payload stays as its constructor left it.
    if (this.typeCase_ == 2)
      result.payload = this.payload_;
    if (this.typeCase_ == 3)
      result.payload = this.payload_;
    if (this.typeCase_ == 4)
      result.payload = this.payload_;
    if (this.typeCase_ == 5)
      result.payload = this.payload_;
    if (this.typeCase_ == 6)
      result.payload = this.payload_;
    if (this.typeCase_ == 7)
      result.payload = this.payload_;
    if (this.typeCase_ == 8)
      result.payload = this.payload_;
    if (this.typeCase_ == 9)
      result.payload = this.payload_;
    if (this.typeCase_ == 10)
      result.payload = this.payload_;
    if (this.typeCase_ == 11)
      result.payload = this.payload_;
    if (this.typeCase_ == 12)
      result.payload = this.payload_;
    if (this.typeCase_ == 13)
      result.payload = this.payload_;
    // Copied unconditionally, so the result always reports the builder's current case, including
    // 0.
    result.payloadCase_ = this.typeCase_;
    // Marks the builder clean, so later changes are again reported to a parent.
    onBuilt();
    return result;
  }

  public final PacketBuilder mergeFrom(Message other)
  {
    // Envelope inputs take the typed merge path; any other Message falls back to the base
    // builder's descriptor-driven merge.
    if ((other instanceof Envelope))
      return mergePacket((Envelope)other);
    super.mergeFrom(other);
    return this;
  }

  public final PacketBuilder mergePacket(Envelope other)
  {
    // Identity check against the shared default instance: merging it changes nothing and skips
    // onChanged.
    if (other == Envelope.getDefaultInstance())
      return this;
    // Zero counts as unset, so a merge never overwrites an existing code with 0; merging code 0
    // into a builder holding 7 keeps 7.
    if (other.code_ != 0)
      setCode(other.getCode());
    // Each case reads the other message's payload through a getter and hands it to a helper that
    // fixes the builder's case number; for example RET goes through mergeSauth and leaves
    // typeCase_ at 2, and MSG goes through mergeNotify and leaves it at 10. Unmatched cases leave
    // the payload untouched.
    switch (other.getPayloadCase())
    {
    default:
      break;
    case RET:
      mergeSauth(other.getDisconnect());
      break;
    case SAUTH:
      mergeSauthRet(other.getRequest());
      break;
    case SAUTHRET:
      mergeMsgPsh(other.getPayloadMessage());
      break;
    case MSGPSH:
      mergeMsgSyn(other.getTextMessage());
      break;
    case MSGSYN:
      mergeMsgAck(other.getAckMessage());
      break;
    case MSGACK:
      mergeMsgFin(other.getScoreMessage());
      break;
    case MSGFIN:
      mergeDisconn(other.getLabelMessage());
      break;
    case DISCONN:
      mergeMsg(other.getHeader());
      break;
    case MSG:
      mergeNotify(other.getChatMessage());
      break;
    case NOTIFY:
      mergeMsgV2(other.getMessageInfo());
      break;
    case MSGV2:
      mergeNotifyV2(other.getMessageData());
      break;
    case NOTIFYV2:
      mergeSessionInfo(other.getSessionInfo());
      break;
    }
    // Unknown fields are merged after the known ones, and onChanged runs once more for the whole
    // merge.
    mergeUnknownFields(other.getUnknownFields());
    onChanged();
    return this;
  }

  public final PacketBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException
  {
    Envelope parsed = null;
    try
    {
      // parsePartialFrom skips initialization checks, so an incomplete message can still be
      // merged.
      parsed = (Envelope)Envelope.PARSER.parsePartialFrom(input, extensionRegistry);
    }
    catch (InvalidProtocolBufferException e)
    {
      // Keeps whatever was decoded before the failure so the finally block can merge it, then
      // rethrows the underlying IOException when one caused the error.
      parsed = (Envelope)e.getUnfinishedMessage();
      throw e.unwrapIOException();
    }
    finally
    {
      // Runs on success and failure alike, so a partly read packet is merged before the exception
      // propagates.
      if (parsed != null)
        mergePacket(parsed);
    }
    return this;
  }

  /**
   * Only mergePacket calls this, and only with a nonzero code.
   */
  private PacketBuilder setCode(int value)
  {
    this.code_ = value;
    onChanged();
    return this;
  }

  private PacketBuilder mergeDisconn(LabelMessage value)
  {
    // Every merge helper follows this shape. If the builder already holds this case with a
    // non-default payload, the two messages are merged field by field into a new partial message.
    // Otherwise value replaces the payload outright, even one of another case. For example,
    // holding a Header (case 9) and merging a LabelMessage drops the Header and switches to case
    // 8.
    if ((this.typeCase_ == 8) && (this.payload_ != LabelMessage.getDefaultInstance()))
    {
      this.payload_ = LabelMessage.newBuilder((LabelMessage)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 8;
    return this;
  }

  public final PacketBuilder setUnknownFields(UnknownFieldSet unknownFields)
  {
    // Uses the base builder's proto3 form of the unknown-field setter.
    return (PacketBuilder)super.setUnknownFieldsProto3(unknownFields);
  }

  private PacketBuilder mergeMsgPsh(PayloadMessage value)
  {
    if ((this.typeCase_ == 4) && (this.payload_ != PayloadMessage.getDefaultInstance()))
    {
      this.payload_ = PayloadMessage.newBuilder((PayloadMessage)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 4;
    return this;
  }

  private PacketBuilder mergeMsgSyn(TextMessage value)
  {
    if ((this.typeCase_ == 5) && (this.payload_ != TextMessage.getDefaultInstance()))
    {
      this.payload_ = TextMessage.newBuilderFrom((TextMessage)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 5;
    return this;
  }

  public final PacketBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
  {
    // The reflective mutators here only narrow the base builder's return type to PacketBuilder.
    return (PacketBuilder)super.addRepeatedField(field, value);
  }

  private PacketBuilder mergeMsg(Header value)
  {
    if ((this.typeCase_ == 9) && (this.payload_ != Header.getDefaultInstance()))
    {
      this.payload_ = Header.newBuilder((Header)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 9;
    return this;
  }

  private PacketBuilder mergeMsgFin(ScoreMessage value)
  {
    if ((this.typeCase_ == 7) && (this.payload_ != ScoreMessage.getDefaultInstance()))
    {
      this.payload_ = ScoreMessage.newBuilder((ScoreMessage)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 7;
    return this;
  }

  private PacketBuilder mergeSessionInfo(SessionInfo value)
  {
    // 13 is the highest case number the builder assigns, matching the last case buildPartial
    // copies.
    if ((this.typeCase_ == 13) && (this.payload_ != SessionInfo.getDefaultInstance()))
    {
      this.payload_ = SessionInfo.newBuilderFrom((SessionInfo)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 13;
    return this;
  }

  public final PacketBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
  {
    return (PacketBuilder)super.setRepeatedField(field, index, value);
  }

  private PacketBuilder mergeSauthRet(Request value)
  {
    if ((this.typeCase_ == 3) && (this.payload_ != Request.getDefaultInstance()))
    {
      this.payload_ = Request.newBuilderFrom((Request)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 3;
    return this;
  }

  public final PacketBuilder clearField(Descriptors.FieldDescriptor field)
  {
    return (PacketBuilder)super.clearField(field);
  }

  public final PacketBuilder clearOneof(Descriptors.OneofDescriptor oneof)
  {
    // Only narrows the return type; the oneof clearing itself is done by the base builder through
    // the accessor table.
    return (PacketBuilder)super.clearOneof(oneof);
  }

  public final PacketBuilder mergeUnknownFields(UnknownFieldSet unknownFields)
  {
    return (PacketBuilder)super.mergeUnknownFields(unknownFields);
  }

  private PacketBuilder mergeSauth(Disconnect value)
  {
    if ((this.typeCase_ == 2) && (this.payload_ != Disconnect.getDefaultInstance()))
    {
      this.payload_ = Disconnect.newBuilderFrom((Disconnect)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 2;
    return this;
  }

  public final PacketBuilder setField(Descriptors.FieldDescriptor field, Object value)
  {
    return (PacketBuilder)super.setField(field, value);
  }

  private PacketBuilder mergeMsgAck(MsgInfo value)
  {
    if ((this.typeCase_ == 6) && (this.payload_ != MsgInfo.getDefaultInstance()))
    {
      this.payload_ = MsgInfo.newBuilder((MsgInfo)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 6;
    return this;
  }

  private PacketBuilder mergeNotifyV2(MessageData value)
  {
    if ((this.typeCase_ == 12) && (this.payload_ != MessageData.getDefaultInstance()))
    {
      this.payload_ = MessageData.newBuilder((MessageData)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 12;
    return this;
  }

  private PacketBuilder mergeMsgV2(MessageInfo value)
  {
    if ((this.typeCase_ == 11) && (this.payload_ != MessageInfo.getDefaultInstance()))
    {
      this.payload_ = MessageInfo.newBuilderFrom((MessageInfo)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 11;
    return this;
  }

  private PacketBuilder mergeNotify(ChatMessage value)
  {
    if ((this.typeCase_ == 10) && (this.payload_ != ChatMessage.getDefaultInstance()))
    {
      this.payload_ = ChatMessage.builderFrom((ChatMessage)this.payload_).mergeFrom(value).buildPartial();
      onChanged();
    }
    else
    {
      this.payload_ = value;
      onChanged();
    }
    this.typeCase_ = 10;
    return this;
  }
}
