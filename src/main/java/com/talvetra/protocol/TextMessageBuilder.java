package com.talvetra.protocol;

import com.google.protobuf.be;
import com.google.protobuf.bl;
import com.google.protobuf.by;
import com.google.protobuf.bz;
import com.google.protobuf.ec;

import java.io.IOException;

/**
 * Builder for TextMessage with its single text field. The public overrides forward to private
 * helpers and narrow the return type.
 */
public final class TextMessageBuilder extends com.google.protobuf.be.a_2 implements PacketOrBuilder {
	/**
	 * Holds a String or an r, whichever form the merged message held. buildPartial passes it on
	 * unconverted.
	 */
	private Object text = "";

	private TextMessageBuilder() {
		boolean useFieldBuilders = TextMessage.alwaysUseFieldBuilders;
	}

	// The byte parameter only distinguishes this package-visible constructor.
	TextMessageBuilder(byte marker) {
		this();
	}

	private TextMessageBuilder(be.b_2 parent) {
		super(parent);
		boolean useFieldBuilders = TextMessage.alwaysUseFieldBuilders;
	}

	TextMessageBuilder(be.b_2 parent, byte marker) {
		this(parent);
	}

	/**
	 * Only TextMessage is merged field by field. Other message types go to the superclass merge.
	 */
	private TextMessageBuilder mergeFromAbstract(by other) {
		if (other instanceof TextMessage) {
			return mergeMessage((TextMessage) other);
		}
		super.mergeFrom_5(other);
		return this;
	}

	private TextMessageBuilder applyUnknownFields(ec unknownFields) {
		return (TextMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
	}

	private TextMessageBuilder mergeFromStream(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry)
			throws IOException {
		// Set only in the bl handler, so other throwables propagate without changing the builder.
		TextMessage partialMessage = null;
		TextMessage parsedMessage;
		try {
			try {
				parsedMessage = (TextMessage) TextMessage.PARSER.parsePartialFrom(input, extensionRegistry);
			} catch (bl e) {
				partialMessage = (TextMessage) e.a();
				throw e.b();
			}
		} catch (Throwable th) {
			// Keep whatever was read before the failure.
			if (partialMessage != null) {
				mergeMessage(partialMessage);
			}
			throw th;
		}
		// Reached only when parsing succeeded. The fully parsed result is merged like any other
		// message.
		if (parsedMessage != null) {
			mergeMessage(parsedMessage);
		}
		return this;
	}

	private TextMessageBuilder clearFieldSelf(com.google.protobuf.x.f_2 field) {
		return (TextMessageBuilder) super.clearField_2(field);
	}

	private TextMessageBuilder setRepeatedSelf(com.google.protobuf.x.f_2 field, int index, Object value) {
		return (TextMessageBuilder) super.setRepeatedField_2(field, index, value);
	}

	private TextMessageBuilder setFieldSelf(com.google.protobuf.x.f_2 field, Object value) {
		return (TextMessageBuilder) super.setField_2(field, value);
	}

	private TextMessageBuilder clearOneofSelf(com.google.protobuf.x.j oneof) {
		return (TextMessageBuilder) super.clearOneof_2(oneof);
	}

	private TextMessageBuilder clearAll() {
		// text is a field of this class, so it is reset here after super.clear_2 runs.
		super.clear_2();
		this.text = "";
		return this;
	}

	private TextMessageBuilder mergeUnknownSelf(ec unknownFields) {
		return (TextMessageBuilder) super.mergeUnknownFields_2(unknownFields);
	}

	private TextMessageBuilder addRepeatedSelf(com.google.protobuf.x.f_2 field, Object value) {
		return (TextMessageBuilder) super.addRepeatedField_2(field, value);
	}

	private TextMessage buildChecked() {
		TextMessage buildPartial = buildPartial();
		if (!buildPartial.isInitialized()) {
			throw newUninitializedMessageException(buildPartial);
		}
		return buildPartial;
	}

	@Override
	public final TextMessage buildPartial() {
		TextMessage textMessage = new TextMessage(this, (byte) 0);
		textMessage.text = this.text;
		onBuilt();
		return textMessage;
	}

	/**
	 * Merging with the default instance, compared by identity, is a no-op. Empty text in the
	 * argument never overwrites text already set. Unknown fields are merged, not replaced, and
	 * onChanged fires even if nothing was copied.
	 */
	public final TextMessageBuilder mergeMessage(TextMessage textMessage) {
		if (textMessage == TextMessage.getDefaultInstance()) {
			return this;
		}
		if (!textMessage.getText().isEmpty()) {
			// getText in the test above has just left textMessage.text in String form, so the raw
			// field copied here is normally a String.
			this.text = textMessage.text;
			onChanged();
		}
		mergeUnknownSelf(textMessage.unknownFields);
		onChanged();
		return this;
	}

	@Override
	public final be.a_2 addRepeatedField_2(com.google.protobuf.x.f_2 field, Object value) {
		return addRepeatedSelf(field, value);
	}

	@Override
	public final by.a_2 addRepeatedField(com.google.protobuf.x.f_2 field, Object value) {
		return addRepeatedSelf(field, value);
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
	public final bz buildPartial_2() {
		return buildPartial();
	}

	@Override
	public final com.google.protobuf.a_2.a_3 clear_4() {
		return clearAll();
	}

	@Override
	public final be.a_2 clear_2() {
		return clearAll();
	}

	@Override
	public final by.a_2 clear() {
		return clearAll();
	}

	@Override
	public final bz.a_2 clear_3() {
		return clearAll();
	}

	@Override
	public final be.a_2 clearField_2(com.google.protobuf.x.f_2 field) {
		return clearFieldSelf(field);
	}

	@Override
	public final by.a_2 clearField(com.google.protobuf.x.f_2 field) {
		return clearFieldSelf(field);
	}

	@Override
	public final com.google.protobuf.a_2.a_3 clearOneof_3(com.google.protobuf.x.j oneof) {
		return clearOneofSelf(oneof);
	}

	@Override
	public final be.a_2 clearOneof_2(com.google.protobuf.x.j oneof) {
		return clearOneofSelf(oneof);
	}

	@Override
	public final by.a_2 clearOneof(com.google.protobuf.x.j oneof) {
		return clearOneofSelf(oneof);
	}

	@Override
	public final by.a_2 clone() {
		return (TextMessageBuilder) super.clone_2();
	}

	@Override
	public final by getDefaultInstanceForType() {
		return TextMessage.getDefaultInstance();
	}

	@Override
	public final bz getDefaultInstanceForType_2() {
		return TextMessage.getDefaultInstance();
	}

	@Override
	public final com.google.protobuf.x.a_2 getDescriptorForType() {
		return ProtoDescriptors.heartbeatDescriptor;
	}

	@Override
	protected final be.g internalGetFieldAccessorTable() {
		return ProtoDescriptors.heartbeatAccessors.a(TextMessage.class, TextMessageBuilder.class);
	}

	/**
	 * Always true, and TextMessage.isInitialized also ends true, so buildChecked returns
	 * buildPartial's result.
	 */
	@Override
	public final boolean isInitialized() {
		return true;
	}

	@Override
	public final com.google.protobuf.a_2.a_3 mergeFrom_5(by other) {
		return mergeFromAbstract(other);
	}

	@Override
	public final com.google.protobuf.a_2.a_3 mergeFrom_2(com.google.protobuf.u input,
			com.google.protobuf.as extensionRegistry) throws IOException {
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final com.google.protobuf.b_2.a_2 mergeFrom_3(com.google.protobuf.u input,
			com.google.protobuf.as extensionRegistry) throws IOException {
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final by.a_2 mergeFrom(by other) {
		return mergeFromAbstract(other);
	}

	@Override
	public final by.a_2 mergeFrom(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry)
			throws IOException {
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final bz.a_2 mergeFrom_4(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry)
			throws IOException {
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final com.google.protobuf.a_2.a_3 mergeUnknownFields_3(ec unknownFields) {
		return mergeUnknownSelf(unknownFields);
	}

	@Override
	public final be.a_2 mergeUnknownFields_2(ec unknownFields) {
		return mergeUnknownSelf(unknownFields);
	}

	@Override
	public final by.a_2 mergeUnknownFields(ec unknownFields) {
		return mergeUnknownSelf(unknownFields);
	}

	@Override
	public final be.a_2 setField_2(com.google.protobuf.x.f_2 field, Object value) {
		return setFieldSelf(field, value);
	}

	@Override
	public final by.a_2 setField(com.google.protobuf.x.f_2 field, Object value) {
		return setFieldSelf(field, value);
	}

	@Override
	public final be.a_2 setRepeatedField_2(com.google.protobuf.x.f_2 field, int index, Object value) {
		return setRepeatedSelf(field, index, value);
	}

	@Override
	public final by.a_2 setRepeatedField(com.google.protobuf.x.f_2 field, int index, Object value) {
		return setRepeatedSelf(field, index, value);
	}

	@Override
	public final be.a_2 setUnknownFields_2(ec unknownFields) {
		return applyUnknownFields(unknownFields);
	}

	@Override
	public final by.a_2 setUnknownFields(ec unknownFields) {
		return applyUnknownFields(unknownFields);
	}
}
