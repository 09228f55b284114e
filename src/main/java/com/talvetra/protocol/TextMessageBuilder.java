/*
 * Accumulates a text value and unknown fields, then produces TextMessage instances. Values arrive
 * by merging a TextMessage, by reading a stream through TextMessage.PARSER, or through reflective
 * setters that the superclass resolves with the accessor table it shares with TextMessage. Each
 * public override only calls a private helper and narrows the return type. buildPartial hands the
 * current text to a new message, and build also runs the isInitialized check.
 */
package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class TextMessageBuilder extends com.google.protobuf.GeneratedMessageV3.Builder implements PacketOrBuilder {
	/**
	 * Holds a String or a ByteString, whichever form the merged message held. buildPartial passes it on
	 * unconverted.
	 */
	private Object text = "";

	private TextMessageBuilder() {
		boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
	}

	// The byte parameter only distinguishes this package-visible constructor.
	TextMessageBuilder(byte marker) {
		this();
	}

	private TextMessageBuilder(Object parent) {
		super(ProtoAccess.parentOf(parent));
		boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
	}

	TextMessageBuilder(Object parent, byte marker) {
		this(parent);
	}

	private TextMessageBuilder mergeFromAbstract(Message other) {
		// A TextMessage takes the typed merge; any other Message goes through the superclass's
		// descriptor-based merge.
		if (other instanceof TextMessage) {
			return mergeMessage((TextMessage) other);
		}
		super.mergeFrom(other);
		return this;
	}

	private TextMessageBuilder applyUnknownFields(UnknownFieldSet unknownFields) {
		return (TextMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
	}

	private TextMessageBuilder mergeFromStream(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
			throws IOException {
		// Set only in the InvalidProtocolBufferException handler, so other throwables propagate without changing the builder.
		TextMessage partialMessage = null;
		TextMessage parsedMessage;
		try {
			try {
				// parsePartialFrom skips the initialization check, so the result is merged without
				// being checked.
				parsedMessage = (TextMessage) TextMessage.PARSER.parsePartialFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				// The unfinished message is saved before rethrowing so the outer handler can merge
				// it.
				partialMessage = (TextMessage) e.getUnfinishedMessage();
				// unwrapIOException may return the underlying IOException instead of the protobuf
				// wrapper.
				throw e.unwrapIOException();
			}
		} catch (Throwable th) {
			// Keep whatever was read before the failure.
			if (partialMessage != null) {
				mergeMessage(partialMessage);
			}
			throw th;
		}
		if (parsedMessage != null) {
			// On success the whole parsed message is merged; existing text is replaced only if the
			// parsed text is non-empty.
			mergeMessage(parsedMessage);
		}
		return this;
	}

	private TextMessageBuilder clearFieldSelf(com.google.protobuf.Descriptors.FieldDescriptor field) {
		return (TextMessageBuilder) super.clearField(field);
	}

	private TextMessageBuilder setRepeatedSelf(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
		return (TextMessageBuilder) super.setRepeatedField(field, index, value);
	}

	private TextMessageBuilder setFieldSelf(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return (TextMessageBuilder) super.setField(field, value);
	}

	private TextMessageBuilder clearOneofSelf(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
		return (TextMessageBuilder) super.clearOneof(oneof);
	}

	private TextMessageBuilder clearAll() {
		super.clear();
		// Resets text to the empty String, which mergeMessage, writeTo and the size computation
		// treat as absent.
		this.text = "";
		return this;
	}

	private TextMessageBuilder mergeUnknownSelf(UnknownFieldSet unknownFields) {
		return (TextMessageBuilder) super.mergeUnknownFields(unknownFields);
	}

	private TextMessageBuilder addRepeatedSelf(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return (TextMessageBuilder) super.addRepeatedField(field, value);
	}

	private TextMessage buildChecked() {
		// A failed check throws the exception built by newUninitializedMessageException.
		TextMessage result = buildPartial();
		if (!result.isInitialized()) {
			throw newUninitializedMessageException(result);
		}
		return result;
	}

	@Override
	public final TextMessage buildPartial() {
		TextMessage textMessage = new TextMessage(this, (byte) 0);
		// No copy is needed because String and ByteString are immutable; the message can later
		// convert its own field without touching the builder.
		textMessage.text = this.text;
		onBuilt();
		return textMessage;
	}

	public final TextMessageBuilder mergeMessage(TextMessage textMessage) {
		// Merging the shared default instance, compared by identity, changes nothing and fires no
		// onChanged.
		if (textMessage == TextMessage.getDefaultInstance()) {
			return this;
		}
		// An empty text in the source never clears a value already held: merging "" onto "a" keeps
		// "a".
		if (!textMessage.getText().isEmpty()) {
			// getText has just run on the source, so its field already holds the String form when
			// it is copied here.
			this.text = textMessage.text;
			onChanged();
		}
		// Unknown fields are merged into the existing set, not replaced, and onChanged then fires
		// even if text was left alone.
		mergeUnknownSelf(textMessage.getUnknownFields());
		onChanged();
		return this;
	}

	@Override
	public final TextMessageBuilder addRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return addRepeatedSelf(field, value);
	}

	@Override
	public final Message build() {
		// Returns the checked result typed as Message.
		return buildChecked();
	}

	@Override
	public final TextMessageBuilder clear() {
		return clearAll();
	}

	@Override
	public final TextMessageBuilder clearField(com.google.protobuf.Descriptors.FieldDescriptor field) {
		return clearFieldSelf(field);
	}

	@Override
	public final TextMessageBuilder clearOneof(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
		return clearOneofSelf(oneof);
	}

	@Override
	public final TextMessageBuilder clone() {
		// text is shared by reference with the clone, and neither String nor ByteString can
		// change.
		return (TextMessageBuilder) super.clone();
	}

	@Override
	public final Message getDefaultInstanceForType() {
		return TextMessage.getDefaultInstance();
	}

	@Override
	public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
		// Same descriptor as TextMessage, so reflective access sees field 1.
		return ProtoDescriptors.heartbeatDescriptor;
	}

	@Override
	protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		// Same accessor table as TextMessage; reflective setField and clearField resolve through
		// it.
		return ProtoDescriptors.heartbeatAccessors.ensureFieldAccessorsInitialized(TextMessage.class, TextMessageBuilder.class);
	}

	@Override
	public final boolean isInitialized() {
		// No field is required, so the builder always reports initialized.
		return true;
	}

	@Override
	public final TextMessageBuilder mergeFrom(Message other) {
		return mergeFromAbstract(other);
	}

	@Override
	public final TextMessageBuilder mergeFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
			throws IOException {
		// mergeFromStream merges any partial data before a failure propagates.
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final TextMessageBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
		return mergeUnknownSelf(unknownFields);
	}

	@Override
	public final TextMessageBuilder setField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		// The superclass stores the value through the accessor table.
		return setFieldSelf(field, value);
	}

	@Override
	public final TextMessageBuilder setRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
		return setRepeatedSelf(field, index, value);
	}

	@Override
	public final TextMessageBuilder setUnknownFields(UnknownFieldSet unknownFields) {
		// The proto3 variant replaces the unknown field set, whereas mergeUnknownFields adds to
		// it.
		return applyUnknownFields(unknownFields);
	}
}
