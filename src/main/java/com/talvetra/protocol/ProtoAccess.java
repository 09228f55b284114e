package com.talvetra.protocol;

import com.google.protobuf.GeneratedMessageV3;

/**
 * The builders of this package are top-level classes, not nested in their messages, so they
 * cannot name GeneratedMessageV3's protected members; they reach them through here.
 */
abstract class ProtoAccess extends GeneratedMessageV3 {
	private ProtoAccess() {
	}

	/** The parent handed to a message's newBuilderForType, passed on to the builder's super. */
	static BuilderParent parentOf(Object parent) {
		return (BuilderParent) parent;
	}

	static boolean alwaysUseFieldBuilders() {
		return alwaysUseFieldBuilders;
	}
}
