package com.talvetra.protocol;

import com.google.protobuf.be;
import com.google.protobuf.bl;
import com.google.protobuf.bw;
import com.google.protobuf.by;
import com.google.protobuf.bz;
import com.google.protobuf.ec;

import java.io.IOException;

/**
 * Builder for LabelMessage values: a text field plus the map field labels, which is number 2.
 * Every public override below forwards to one private helper and narrows the return type.
 */
public final class PageMessageBuilder extends com.google.protobuf.be.a_2 implements PacketOrBuilder {
	private Object text = "";
	/**
	 * Stays null until the first write. Reads before then go through getMapFieldView, which
	 * returns a fresh bw.a result without storing it.
	 */
	private bw labels;

	private PageMessageBuilder() {
		boolean useFieldBuilders = LabelMessage.alwaysUseFieldBuilders;
	}

	// The byte parameter only distinguishes this package-visible constructor.
	PageMessageBuilder(byte marker) {
		this();
	}

	private PageMessageBuilder(be.b_2 parent) {
		super(parent);
		boolean useFieldBuilders = LabelMessage.alwaysUseFieldBuilders;
	}

	PageMessageBuilder(be.b_2 parent, byte marker) {
		this(parent);
	}

	/**
	 * A LabelMessage is merged field by field through mergeMessage. Any other message type goes to
	 * the superclass merge instead.
	 */
	private PageMessageBuilder mergeFromAbstract(by other) {
		if (other instanceof LabelMessage) {
			return mergeMessage((LabelMessage) other);
		}
		super.mergeFrom_5(other);
		return this;
	}

	private PageMessageBuilder applyUnknownFields(ec unknownFields) {
		return (PageMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
	}

	private PageMessageBuilder mergeFromStream(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry)
			throws IOException {
		// partialMessage is set only inside the bl handler, so any other Throwable propagates
		// without changing the builder.
		LabelMessage partialMessage = null;
		LabelMessage parsedMessage;
		try {
			try {
				parsedMessage = (LabelMessage) LabelMessage.parser.parsePartialFrom(input, extensionRegistry);
			} catch (bl e) {
				partialMessage = (LabelMessage) e.a();
				throw e.b();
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

	private PageMessageBuilder clearFieldSelf(com.google.protobuf.x.f_2 field) {
		return (PageMessageBuilder) super.clearField_2(field);
	}

	private PageMessageBuilder setRepeatedSelf(com.google.protobuf.x.f_2 field, int index, Object value) {
		return (PageMessageBuilder) super.setRepeatedField_2(field, index, value);
	}

	private PageMessageBuilder setFieldSelf(com.google.protobuf.x.f_2 field, Object value) {
		return (PageMessageBuilder) super.setField_2(field, value);
	}

	private PageMessageBuilder clearOneofSelf(com.google.protobuf.x.j oneof) {
		return (PageMessageBuilder) super.clearOneof_2(oneof);
	}

	private PageMessageBuilder clearAll() {
		super.clear_2();
		this.text = "";
		// Going through getMutableMapField also calls onChanged, and creates labels if it was
		// still null, before c() runs on it.
		getMutableMapField().c();
		return this;
	}

	private PageMessageBuilder mergeUnknownSelf(ec unknownFields) {
		return (PageMessageBuilder) super.mergeUnknownFields_2(unknownFields);
	}

	private PageMessageBuilder addRepeatedSelf(com.google.protobuf.x.f_2 field, Object value) {
		return (PageMessageBuilder) super.addRepeatedField_2(field, value);
	}

	private LabelMessage buildChecked() {
		LabelMessage buildPartial = buildPartial();
		if (!buildPartial.isInitialized()) {
			throw newUninitializedMessageException(buildPartial);
		}
		return buildPartial;
	}

	private bw getMapFieldView() {
		return this.labels == null ? bw.a(TextFieldInfos.textFieldInfo) : this.labels;
	}

	// Returns a mutable copy of the map field, creating it on first use.
	private bw getMutableMapField() {
		// onChanged fires on every call, even when the caller only reads the returned map
		// afterwards.
		onChanged();
		if (this.labels == null) {
			this.labels = bw.b(TextFieldInfos.textFieldInfo);
		}
		// buildPartial hands labels to the built message and calls h() on it. This check decides
		// whether later writes reuse that object or the one returned by d().
		if (!this.labels.i()) {
			this.labels = this.labels.d();
		}
		return this.labels;
	}

	@Override
	public final LabelMessage buildPartial() {
		LabelMessage result = new LabelMessage(this, (byte) 0);
		result.text = this.text;
		// The message receives the builder's own labels object, not a copy made here. Later
		// builder edits therefore depend on the i()/d() check in getMutableMapField.
		result.labels = getMapFieldView();
		result.labels.h();
		LabelMessage.access$7100(result, 0);
		onBuilt();
		return result;
	}

	/**
	 * Merging with the default instance, compared by identity, is a no-op. Empty text in other
	 * never overwrites text already set here. Map entries go in through a() on the mutable map.
	 * Unknown fields are merged, not replaced, and onChanged fires even if nothing was copied.
	 */
	public final PageMessageBuilder mergeMessage(LabelMessage other) {
		if (other == LabelMessage.getDefaultInstance()) {
			return this;
		}
		if (!other.getText().isEmpty()) {
			this.text = other.text;
			onChanged();
		}
		getMutableMapField().a(other.internalGetLabels());
		mergeUnknownSelf(other.unknownFields);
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
		return (PageMessageBuilder) super.clone_2();
	}

	@Override
	public final by getDefaultInstanceForType() {
		return LabelMessage.getDefaultInstance();
	}

	@Override
	public final bz getDefaultInstanceForType_2() {
		return LabelMessage.getDefaultInstance();
	}

	@Override
	public final com.google.protobuf.x.a_2 getDescriptorForType() {
		return ProtoDescriptors.notifyDescriptor;
	}

	@Override
	protected final be.g internalGetFieldAccessorTable() {
		return ProtoDescriptors.notifyAccessors.a(LabelMessage.class, PageMessageBuilder.class);
	}

	@Override
	protected final bw internalGetMapField(int i) {
		// labels is the only map field and has number 2. Any other number is a caller error and
		// throws.
		if (i != 2) {
			throw new RuntimeException("Invalid map field number: " + i);
		}
		return getMapFieldView();
	}

	@Override
	protected final bw internalGetMutableMapField(int i) {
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
