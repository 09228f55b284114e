/*
 * Stores the file descriptor built in ProtoDescriptors' static block into
 * ProtoDescriptors.fileDescriptor, and returns null so no extension registry is applied.
 */
package com.talvetra.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

final class DescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
	@Override
	public final ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fileDescriptor) {
		ProtoDescriptors.fileDescriptor = fileDescriptor;
		return null;
	}
}
