package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Builder for LabelMessage values: a label field plus the map field labels, which is number 2.
 * Every public override below forwards to one private helper and narrows the return type.
 */
public final class PageMessageBuilder extends com.google.protobuf.GeneratedMessageV3.Builder implements PacketOrBuilder {
	private Object label = "";
	/**
	 * Stays null until the first write. Reads before then go through getMapFieldView, which
	 * returns a fresh MapField.emptyMapField result without storing it.
	 */
	private MapField labels;

	private PageMessageBuilder() {
		boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
	}

	// The byte parameter only distinguishes this package-visible constructor.
	PageMessageBuilder(byte marker) {
		this();
	}

	private PageMessageBuilder(Object parent) {
		super(ProtoAccess.parentOf(parent));
		boolean useFieldBuilders = ProtoAccess.alwaysUseFieldBuilders();
	}

	PageMessageBuilder(Object parent, byte marker) {
		this(parent);
	}

	/**
	 * A LabelMessage is merged field by field through mergeMessage. Any other message type goes to
	 * the superclass merge instead.
	 */
	private PageMessageBuilder mergeFromAbstract(Message other) {
		if (other instanceof LabelMessage) {
			return mergeMessage((LabelMessage) other);
		}
		super.mergeFrom(other);
		return this;
	}

	private PageMessageBuilder applyUnknownFields(UnknownFieldSet unknownFields) {
		return (PageMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
	}

	private PageMessageBuilder mergeFromStream(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
			throws IOException {
		// partialMessage is set only inside the InvalidProtocolBufferException handler, so any other Throwable propagates
		// without changing the builder.
		LabelMessage partialMessage = null;
		LabelMessage parsedMessage;
		try {
			try {
				parsedMessage = (LabelMessage) LabelMessage.parser.parsePartialFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				partialMessage = (LabelMessage) e.getUnfinishedMessage();
				throw e.unwrapIOException();
			}
		} catch (Throwable e) {
			// Keep whatever was read before the failure.
			if (partialMessage != null) {
				mergeMessage(partialMessage);
			}
			throw e;
		}
		// Reached only when parsing succeeded. mergeMessage returns early if it is handed the
		// default instance.
		if (parsedMessage != null) {
			mergeMessage(parsedMessage);
		}
		return this;
	}

	private PageMessageBuilder clearFieldSelf(com.google.protobuf.Descriptors.FieldDescriptor field) {
		return (PageMessageBuilder) super.clearField(field);
	}

	private PageMessageBuilder setRepeatedSelf(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
		return (PageMessageBuilder) super.setRepeatedField(field, index, value);
	}

	private PageMessageBuilder setFieldSelf(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return (PageMessageBuilder) super.setField(field, value);
	}

	private PageMessageBuilder clearOneofSelf(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
		return (PageMessageBuilder) super.clearOneof(oneof);
	}

	private PageMessageBuilder clearAll() {
		super.clear();
		this.label = "";
		// Going through getMutableMapField also calls onChanged, and creates labels if it was
		// still null, before clear() runs on it.
		getMutableMapField().clear();
		return this;
	}

	private PageMessageBuilder mergeUnknownSelf(UnknownFieldSet unknownFields) {
		return (PageMessageBuilder) super.mergeUnknownFields(unknownFields);
	}

	private PageMessageBuilder addRepeatedSelf(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return (PageMessageBuilder) super.addRepeatedField(field, value);
	}

	private LabelMessage buildChecked() {
		LabelMessage result = buildPartial();
		if (!result.isInitialized()) {
			throw newUninitializedMessageException(result);
		}
		return result;
	}

	private MapField getMapFieldView() {
		return this.labels == null ? MapField.emptyMapField(TextFieldInfos.labelsEntryDefault) : this.labels;
	}

	// Returns a mutable copy of the map field, creating it on first use.
	private MapField getMutableMapField() {
		// onChanged fires on every call, even when the caller only reads the returned map
		// afterwards.
		onChanged();
		if (this.labels == null) {
			this.labels = MapField.newMapField(TextFieldInfos.labelsEntryDefault);
		}
		// buildPartial hands labels to the built message and calls makeImmutable() on it. This check decides
		// whether later writes reuse that object or the one returned by copy().
		if (!this.labels.isMutable()) {
			this.labels = this.labels.copy();
		}
		return this.labels;
	}

	@Override
	public final LabelMessage buildPartial() {
		LabelMessage result = new LabelMessage(this, (byte) 0);
		result.label = this.label;
		// The message receives the builder's own labels object, not a copy made here. Later
		// builder edits therefore depend on the isMutable()/copy() check in getMutableMapField.
		result.labels = getMapFieldView();
		result.labels.makeImmutable();
		result.bitField0 = 0;
		onBuilt();
		return result;
	}

	/**
	 * Merging with the default instance, compared by identity, is a no-op. An empty label in other
	 * never overwrites a label already set here. Map entries go in through mergeFrom on the mutable map.
	 * Unknown fields are merged, not replaced, and onChanged fires even if nothing was copied.
	 */
	public final PageMessageBuilder mergeMessage(LabelMessage other) {
		if (other == LabelMessage.getDefaultInstance()) {
			return this;
		}
		if (!other.getLabel().isEmpty()) {
			this.label = other.label;
			onChanged();
		}
		getMutableMapField().mergeFrom(other.internalGetLabels());
		mergeUnknownSelf(other.getUnknownFields());
		onChanged();
		return this;
	}

	@Override
	public final PageMessageBuilder addRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return addRepeatedSelf(field, value);
	}

	@Override
	public final Message build() {
		return buildChecked();
	}

	@Override
	public final PageMessageBuilder clear() {
		return clearAll();
	}

	@Override
	public final PageMessageBuilder clearField(com.google.protobuf.Descriptors.FieldDescriptor field) {
		return clearFieldSelf(field);
	}

	@Override
	public final PageMessageBuilder clearOneof(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
		return clearOneofSelf(oneof);
	}

	@Override
	public final PageMessageBuilder clone() {
		return (PageMessageBuilder) super.clone();
	}

	@Override
	public final Message getDefaultInstanceForType() {
		return LabelMessage.getDefaultInstance();
	}

	@Override
	public final com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
		return ProtoDescriptors.notifyDescriptor;
	}

	@Override
	protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return ProtoDescriptors.notifyAccessors.ensureFieldAccessorsInitialized(LabelMessage.class, PageMessageBuilder.class);
	}

	@Override
	protected final MapField internalGetMapField(int i) {
		// labels is the only map field and has number 2. Any other number is a caller error and
		// throws.
		if (i != 2) {
			throw new RuntimeException("Invalid map field number: " + i);
		}
		return getMapFieldView();
	}

	@Override
	protected final MapField internalGetMutableMapField(int i) {
		if (i != 2) {
			throw new RuntimeException("Invalid map field number: " + i);
		}
		return getMutableMapField();
	}

	/**
	 * This check is builder-side only. buildChecked still consults LabelMessage.isInitialized on
	 * the built result.
	 */
	@Override
	public final boolean isInitialized() {
		return true;
	}

	@Override
	public final PageMessageBuilder mergeFrom(Message other) {
		return mergeFromAbstract(other);
	}

	@Override
	public final PageMessageBuilder mergeFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return mergeFromStream(input, extensionRegistry);
	}

	@Override
	public final PageMessageBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
		return mergeUnknownSelf(unknownFields);
	}

	@Override
	public final PageMessageBuilder setField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
		return setFieldSelf(field, value);
	}

	@Override
	public final PageMessageBuilder setRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
		return setRepeatedSelf(field, index, value);
	}

	@Override
	public final PageMessageBuilder setUnknownFields(UnknownFieldSet unknownFields) {
		return applyUnknownFields(unknownFields);
	}
}
