package com.talvetra.protocol;

import com.google.protobuf.bl;

/**
 * Each call parses into a new TextMessage. Errors arrive as bl holding that partial message.
 */
final class TextMessageParser extends com.google.protobuf.c_2 {
	TextMessageParser() {
	}

	@Override
	public final Object parsePartialFrom(com.google.protobuf.u input, com.google.protobuf.as extensionRegistry) throws bl {
		return new TextMessage(input, extensionRegistry, (byte) 0);
	}
}
