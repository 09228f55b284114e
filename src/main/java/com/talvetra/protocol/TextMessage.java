package com.talvetra.protocol;

import com.google.protobuf.be;
import com.google.protobuf.bl;
import com.google.protobuf.by;
import com.google.protobuf.bz;
import com.google.protobuf.cn_2;
import com.google.protobuf.ec;

import java.io.IOException;

/**
 * Message with one string field, text, number 1. The field holds either a String or an r, and
 * getters convert it lazily in both directions.
 */
public final class TextMessage extends com.google.protobuf.be implements PacketOrBuilder {
	static final cn_2 PARSER;
	private static final TextMessage defaultInstance;
	/**
	 * -1 means not yet computed and 1 means initialized.
	 */
	private byte memoizedIsInitialized = -1;
	/**
	 * Volatile, so a converted form stored by one thread is seen by others. Either form may be
	 * present at any time.
	 */
	volatile Object text;

	static {
		defaultInstance = new TextMessage();
		PARSER = new TextMessageParser();
	}

	private TextMessage() {
		this.text = "";
	}

	private TextMessage(be.a_2 builder) {
		super(builder);
	}

	// The byte parameter only distinguishes this package-visible constructor.
	TextMessage(be.a_2 builder, byte marker) {
		this(builder);
	}

	/**
	 * Reads until a zero tag. A null extensionRegistry fails before any input is read.
	 */
	private TextMessage(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry) throws bl {
		this();
		if (extensionRegistry == null) {
			throw new NullPointerException();
		}
		ec.a_2 unknownFieldsBuilder = ec.a();
		boolean done = false;
		while (!done) {
			try {
				try {
					int tag = input.a();
					if (tag == 0) {
						done = true;
					} else if (tag == 10) {
						// 10 = (1 << 3) | 2, which is field 1 with the length-delimited wire type.
						this.text = input.m();
					} else if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
						// Any other tag goes to the unknown-field set. A false return from
						// parseUnknownFieldProto3 ends the loop here, like tag 0.
						done = true;
					}
				} catch (bl e) {
					// The exception carries this partially filled message. The outer handler still
					// sets unknownFields on it before the throw leaves the constructor.
					throw e.a(this);
				} catch (IOException e2) {
					throw new bl(e2).a(this);
				}
			} catch (Throwable th) {
				this.unknownFields = unknownFieldsBuilder.a();
				makeExtensionsImmutable();
				throw th;
			}
		}
		this.unknownFields = unknownFieldsBuilder.a();
		makeExtensionsImmutable();
	}

	TextMessage(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry, byte marker) throws bl {
		this(input, extensionRegistry);
	}

	public static TextMessageBuilder newBuilderFrom(TextMessage textMessage) {
		return defaultInstance.toBuilder().mergeMessage(textMessage);
	}

	public static TextMessage getDefaultInstance() {
		return defaultInstance;
	}

	public static cn_2 getParser() {
		return PARSER;
	}

	/**
	 * Stores the r form in text, replacing a String. getText does the reverse, so alternating
	 * calls convert each time.
	 */
	private com.google.protobuf.r getTextBytes() {
		Object obj = this.text;
		if (!(obj instanceof String)) {
			return (com.google.protobuf.r) obj;
		}
		com.google.protobuf.r bytes = com.google.protobuf.r.a((String) obj);
		this.text = bytes;
		return bytes;
	}

	public final String getText() {
		Object obj = this.text;
		if (obj instanceof String) {
			return (String) obj;
		}
		String decoded = ((com.google.protobuf.r) obj).g();
		this.text = decoded;
		return decoded;
	}

	@Override
	public final TextMessageBuilder toBuilder() {
		// Any other instance is merged into a fresh builder, which keeps its text only when that
		// text is non-empty.
		return this == defaultInstance ? new TextMessageBuilder((byte) 0) : new TextMessageBuilder((byte) 0).mergeMessage(this);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TextMessage)) {
			return super.equals(obj);
		}
		TextMessage textMessage = (TextMessage) obj;
		// Text is compared through getText, so a String form and an r form with the same content
		// count as equal.
		return !getText().equals(textMessage.getText()) || !this.unknownFields.equals(textMessage.unknownFields) ? false : true;
	}

	@Override
	public final by getDefaultInstanceForType() {
		return defaultInstance;
	}

	@Override
	public final bz getDefaultInstanceForType_2() {
		return defaultInstance;
	}

	@Override
	public final cn_2 getParserForType() {
		return PARSER;
	}

	@Override
	public final int getSerializedSize() {
		int i = this.memoizedSize;
		if (i != -1) {
			return i;
		}
		// Field 1 counts only when c() is false on its r form. writeTo applies the same test, so
		// the size matches the bytes written.
		i = getTextBytes().c() ? 0 : be.computeStringSize(1, this.text);
		i += this.unknownFields.getSerializedSize();
		this.memoizedSize = i;
		return i;
	}

	@Override
	public final ec getUnknownFields() {
		return this.unknownFields;
	}

	@Override
	public final int hashCode() {
		// 0 marks "not computed", so a hash that really is 0 is recomputed on every call.
		if (this.memoizedHashCode != 0) {
			return this.memoizedHashCode;
		}
		// Int arithmetic wraps on overflow. The +1 after * 37 is the field number of text; the
		// text hash enters after * 53 and the unknown fields after * 29.
		int hashCode = ((((((ProtoDescriptors.heartbeatDescriptor.hashCode() + 779) * 37) + 1) * 53) + getText().hashCode()) * 29) + this.unknownFields.hashCode();
		this.memoizedHashCode = hashCode;
		return hashCode;
	}

	@Override
	protected final be.g internalGetFieldAccessorTable() {
		return ProtoDescriptors.heartbeatAccessors.a(TextMessage.class, TextMessageBuilder.class);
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
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}

	@Override
	public final by.a_2 newBuilderForType() {
		return defaultInstance.toBuilder();
	}

	@Override
	protected final by.a_2 newBuilderForType(be.b_2 parent) {
		return new TextMessageBuilder(parent, (byte) 0);
	}

	@Override
	public final bz.a_2 newBuilderForType_2() {
		return defaultInstance.toBuilder();
	}

	@Override
	public final bz.a_2 toBuilder_2() {
		return toBuilder();
	}

	@Override
	public final void writeTo(com.google.protobuf.v_2 output) throws IOException {
		if (!getTextBytes().c()) {
			be.writeString(output, 1, this.text);
		}
		this.unknownFields.writeTo(output);
	}
}
