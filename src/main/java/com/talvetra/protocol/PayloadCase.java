package com.talvetra.protocol;

import com.google.protobuf.Internal;

/**
 * Which payload of the Envelope oneof is set, by field number (2 to 13), named after the packet
 * types; PAYLOAD_NOT_SET when none is.
 */
public enum PayloadCase implements Internal.EnumLite {
	RET(2),
	SAUTH(3),
	SAUTHRET(4),
	MSGPSH(5),
	MSGSYN(6),
	MSGACK(7),
	MSGFIN(8),
	DISCONN(9),
	MSG(10),
	NOTIFY(11),
	MSGV2(12),
	NOTIFYV2(13),
	PAYLOAD_NOT_SET(0);

	private final int value;

	PayloadCase(int value) {
		this.value = value;
	}

	public static PayloadCase forNumber(int value) {
		for (PayloadCase payloadCase : values()) {
			if (payloadCase.value == value) {
				return payloadCase;
			}
		}
		return null;
	}

	@Override
	public final int getNumber() {
		return value;
	}
}
