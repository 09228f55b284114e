package com.talvetra.protocol;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Each call parses into a new TextMessage. Errors arrive as InvalidProtocolBufferException holding that partial message.
 */
final class TextMessageParser extends com.google.protobuf.AbstractParser {
	TextMessageParser() {
	}

	@Override
	public final Object parsePartialFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return new TextMessage(input, extensionRegistry, (byte) 0);
	}
}
