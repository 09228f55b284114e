/*
 * Maps each packet type to its wire number and to its protobuf enum descriptor, the first enum
 * type in ProtoDescriptors. Both descriptor lookups go by position: getValueDescriptor indexes the
 * descriptor's values by ordinal, and valueOf indexes values() by descriptor index. The constants
 * must therefore stay in the descriptor's order. UNRECOGNIZED has no wire number.
 */
package com.talvetra.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * The packet type carried in Envelope.code (and Disconnect.reConn); RET is the proto3 default,
 * which is left off the wire.
 */
public enum PayloadType implements ProtocolMessageEnum {
	RET(0),
	SAUTH(1),
	SAUTHRET(2),
	MSGPSH(3),
	MSGSYN(4),
	MSGACK(5),
	MSGFIN(6),
	DISCONN(7),
	MSG(8),
	NOTIFY(9),
	MSGV2(10),
	NOTIFYV2(11),
	/**
	 * forNumber skips UNRECOGNIZED, so forNumber(-1) gives null, and getNumber throws for it.
	 */
	UNRECOGNIZED(-1);

	private static final Internal.EnumLiteMap<PayloadType> internalValueMap = new PayloadTypeFinder();
	private final int value;

	PayloadType(int value) {
		this.value = value;
	}

	/** The constant for a wire number, or null when the number is not known. */
	public static PayloadType forNumber(int value) {
		// This is a linear scan: forNumber(8) gives MSG, and forNumber(12) gives null.
		for (PayloadType type : values()) {
			if (type != UNRECOGNIZED && type.value == value) {
				return type;
			}
		}
		return null;
	}

	public static Internal.EnumLiteMap<PayloadType> internalGetValueMap() {
		return internalValueMap;
	}

	public static Descriptors.EnumDescriptor getDescriptor() {
		return ProtoDescriptors.getDescriptor().getEnumTypes().get(0);
	}

	public static PayloadType valueOf(Descriptors.EnumValueDescriptor desc) {
		if (desc.getType() != getDescriptor()) {
			throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
		}
		// An index of -1 marks a value read off the wire that the descriptor does not list.
		if (desc.getIndex() == -1) {
			return UNRECOGNIZED;
		}
		return values()[desc.getIndex()];
	}

	@Override
	public final int getNumber() {
		if (this == UNRECOGNIZED) {
			throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
		}
		return value;
	}

	@Override
	public final Descriptors.EnumValueDescriptor getValueDescriptor() {
		return getDescriptor().getValues().get(ordinal());
	}

	@Override
	public final Descriptors.EnumDescriptor getDescriptorForType() {
		return getDescriptor();
	}
}
