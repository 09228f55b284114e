/*
 * Holds one string field, parses it from a CodedInputStream and writes it back out. Parsing runs
 * in the stream constructor, which TextMessageParser calls through PARSER, and unrecognized fields
 * are collected into unknownFields. TextMessageBuilder creates instances through buildPartial and
 * the builder constructor. The text field is shared mutable state: getText and getTextBytes write
 * back whichever form they return, and size, writeTo, equals and hashCode all read it through
 * them. Size, hash code and initialization results are memoized in fields.
 */
package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Message with one string field, text, number 1. The field holds either a String or a ByteString, and
 * getters convert it lazily in both directions.
 */
public final class TextMessage extends com.google.protobuf.GeneratedMessageV3 implements PacketOrBuilder {
	/**
	 * Shared parser; each call builds a fresh TextMessage from the stream.
	 */
	static final Parser PARSER;
	private static final TextMessage defaultInstance;
	/**
	 * -1 means not yet computed and 1 means initialized; isInitialized fills it on its first call.
	 */
	private byte memoizedIsInitialized = -1;
	/**
	 * Volatile because the getters write back the converted form, which other threads may then
	 * read.
	 */
	volatile Object text;

	static {
		// toBuilder compares against this instance by identity, and so does the builder's
		// mergeMessage.
		defaultInstance = new TextMessage();
		PARSER = new TextMessageParser();
	}

	private TextMessage() {
		this.text = "";
	}

	private TextMessage(GeneratedMessageV3.Builder builder) {
		super(builder);
	}

	// The byte parameter only distinguishes this package-visible constructor.
	TextMessage(GeneratedMessageV3.Builder builder, byte marker) {
		this(builder);
	}

	private TextMessage(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		this();
		if (extensionRegistry == null) {
			throw new NullPointerException();
		}
		// Unrecognized fields collect here and are attached whether parsing ends normally or by an
		// exception.
		UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
		boolean done = false;
		while (!done) {
			try {
				try {
					int tag = input.readTag();
					// readTag returns 0 at the end of input, which ends the loop.
					if (tag == 0) {
						done = true;
					} else if (tag == 10) {
						// Tag 10 is field 1 with the length-delimited wire type; the bytes must be
						// valid UTF-8 or an InvalidProtocolBufferException is thrown.
						this.text = input.readStringRequireUtf8();
					} else if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
						// A false return from parseUnknownFieldProto3, as for an end-group tag,
						// also stops parsing.
						done = true;
					}
				} catch (InvalidProtocolBufferException e) {
					// The partly filled message travels on the exception, so a builder can merge
					// what was read.
					throw e.setUnfinishedMessage(this);
				} catch (IOException e2) {
					// Plain I/O errors are wrapped the same way, with the unfinished message
					// attached.
					throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
				}
			} catch (Throwable th) {
				// Unknown fields are attached before rethrowing, so the unfinished message carries
				// them as well.
				this.unknownFields = unknownFieldsBuilder.build();
				makeExtensionsImmutable();
				throw th;
			}
		}
		this.unknownFields = unknownFieldsBuilder.build();
		makeExtensionsImmutable();
	}

	TextMessage(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry, byte marker) throws InvalidProtocolBufferException {
		this(input, extensionRegistry);
	}

	public static TextMessageBuilder newBuilderFrom(TextMessage textMessage) {
		// Merges onto a fresh empty builder; passing the default instance leaves that builder
		// empty.
		return defaultInstance.toBuilder().mergeMessage(textMessage);
	}

	public static TextMessage getDefaultInstance() {
		return defaultInstance;
	}

	public static Parser getParser() {
		return PARSER;
	}

	/**
	 * Stores the ByteString form in text, replacing a String. getText does the reverse, so alternating
	 * calls convert each time.
	 */
	private com.google.protobuf.ByteString getTextBytes() {
		Object ref = this.text;
		if (!(ref instanceof String)) {
			return (com.google.protobuf.ByteString) ref;
		}
		com.google.protobuf.ByteString bytes = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
		this.text = bytes;
		return bytes;
	}

	public final String getText() {
		Object ref = this.text;
		if (ref instanceof String) {
			return (String) ref;
		}
		String decoded = ((com.google.protobuf.ByteString) ref).toStringUtf8();
		this.text = decoded;
		return decoded;
	}

	@Override
	public final TextMessageBuilder toBuilder() {
		// The default instance needs no merge, so a bare builder is returned.
		return this == defaultInstance ? new TextMessageBuilder((byte) 0) : new TextMessageBuilder((byte) 0).mergeMessage(this);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TextMessage)) {
			// Objects of other types go to the superclass comparison.
			return super.equals(obj);
		}
		TextMessage textMessage = (TextMessage) obj;
		// Text is compared through getText, so a String form and a ByteString form with the same content
		// count as equal.
		return !getText().equals(textMessage.getText()) || !this.unknownFields.equals(textMessage.unknownFields) ? false : true;
	}

	@Override
	public final Message getDefaultInstanceForType() {
		return defaultInstance;
	}

	@Override
	public final Parser getParserForType() {
		return PARSER;
	}

	@Override
	public final int getSerializedSize() {
		int i = this.memoizedSize;
		// -1 means the size has not been computed yet.
		if (i != -1) {
			return i;
		}
		// Field 1 counts only when isEmpty() is false on its ByteString form. writeTo applies the same test, so
		// the size matches the bytes written.
		i = getTextBytes().isEmpty() ? 0 : GeneratedMessageV3.computeStringSize(1, this.text);
		// For text "hi", field 1 takes 1 tag byte, 1 length byte and 2 data bytes, 4 in all,
		// before the unknown fields are added.
		i += this.unknownFields.getSerializedSize();
		this.memoizedSize = i;
		return i;
	}

	@Override
	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	@Override
	public final int hashCode() {
		// 0 means not computed, so a hash that happens to be 0 is recomputed on every call.
		if (this.memoizedHashCode != 0) {
			return this.memoizedHashCode;
		}
		// Combines the descriptor's hash, field number 1, the decoded text and the unknown fields;
		// since getText decodes first, String and ByteString forms with the same content hash
		// alike.
		int hashCode = ((((((ProtoDescriptors.heartbeatDescriptor.hashCode() + 779) * 37) + 1) * 53) + getText().hashCode()) * 29) + this.unknownFields.hashCode();
		this.memoizedHashCode = hashCode;
		return hashCode;
	}

	@Override
	protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return ProtoDescriptors.heartbeatAccessors.ensureFieldAccessorsInitialized(TextMessage.class, TextMessageBuilder.class);
	}

	@Override
	public final boolean isInitialized() {
		byte b = this.memoizedIsInitialized;
		if (b == (byte) 1) {
			return true;
		}
		if (b == (byte) 0) {
			return false;
		}
		// No field is checked, so the first call stores 1 and later calls return the memo.
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}

	@Override
	public final Message.Builder newBuilderForType() {
		return defaultInstance.toBuilder();
	}

	@Override
	protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
		// Creates a builder from parent, for when this message is edited inside another builder.
		return new TextMessageBuilder(parent, (byte) 0);
	}

	@Override
	public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
		if (!getTextBytes().isEmpty()) {
			// After getTextBytes, text holds a ByteString, so writeString writes those bytes
			// without encoding them again.
			GeneratedMessageV3.writeString(output, 1, this.text);
		}
		// Unknown fields are written after field 1.
		this.unknownFields.writeTo(output);
	}
}
