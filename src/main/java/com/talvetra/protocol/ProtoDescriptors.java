package com.talvetra.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

public final class ProtoDescriptors {
	public static final Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

	static Descriptors.FileDescriptor fileDescriptor;
	static final Descriptors.Descriptor packetDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable packetAccessors;
	static final Descriptors.Descriptor ackDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable ackAccessors;
	static final Descriptors.Descriptor sauthDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable sauthAccessors;
	static final Descriptors.Descriptor sauthRetDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable sauthRetAccessors;
	static final Descriptors.Descriptor heartbeatDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable heartbeatAccessors;
	static final Descriptors.Descriptor msgDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable msgAccessors;
	static final Descriptors.Descriptor msgEntryDescriptor;
	static final Descriptors.Descriptor remainDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable remainAccessors;
	static final Descriptors.Descriptor remainEntryDescriptor;
	static final Descriptors.Descriptor notifyDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable notifyAccessors;
	static final Descriptors.Descriptor notifyEntryDescriptor;
	static final Descriptors.Descriptor disconnectDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable disconnectAccessors;
	static final Descriptors.Descriptor msgV2Descriptor;
	static final GeneratedMessageV3.FieldAccessorTable msgV2Accessors;
	static final Descriptors.Descriptor notifyV2Descriptor;
	static final GeneratedMessageV3.FieldAccessorTable notifyV2Accessors;
	static final Descriptors.Descriptor notificationDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable notificationAccessors;
	static final Descriptors.Descriptor notificationEntryDescriptor;
	static final Descriptors.Descriptor forwardDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable forwardAccessors;
	static final Descriptors.Descriptor logDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable logAccessors;

	static {
		final String[] descriptorData = {""};
		// DescriptorAssigner stores the built file descriptor in fileDescriptor
		DescriptorAssigner fileDescriptorAssigner = new DescriptorAssigner();
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], fileDescriptorAssigner);

		packetDescriptor = fileDescriptor.getMessageTypes().get(0);
		packetAccessors = new GeneratedMessageV3.FieldAccessorTable(packetDescriptor, new java.lang.String[]{"Type", "", "Sauth", "SauthRet", "", "", "", "", "Disconn", "Msg", "Notify", "MsgV2", "NotifyV2", "Data"});

		ackDescriptor = fileDescriptor.getMessageTypes().get(1);
		ackAccessors = new GeneratedMessageV3.FieldAccessorTable(ackDescriptor, new java.lang.String[]{"", "", ""});

		sauthDescriptor = fileDescriptor.getMessageTypes().get(2);
		sauthAccessors = new GeneratedMessageV3.FieldAccessorTable(sauthDescriptor, new java.lang.String[]{"AppId", "Token", "DeviceId", "Version", "ClientType"});

		sauthRetDescriptor = fileDescriptor.getMessageTypes().get(3);
		sauthRetAccessors = new GeneratedMessageV3.FieldAccessorTable(sauthRetDescriptor, new java.lang.String[]{"", "", ""});

		heartbeatDescriptor = fileDescriptor.getMessageTypes().get(4);
		heartbeatAccessors = new GeneratedMessageV3.FieldAccessorTable(heartbeatDescriptor, new java.lang.String[]{""});

		msgDescriptor = fileDescriptor.getMessageTypes().get(5);
		msgAccessors = new GeneratedMessageV3.FieldAccessorTable(msgDescriptor, new java.lang.String[]{"", "", ""});

		msgEntryDescriptor = msgDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(msgEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		remainDescriptor = fileDescriptor.getMessageTypes().get(6);
		remainAccessors = new GeneratedMessageV3.FieldAccessorTable(remainDescriptor, new java.lang.String[]{"Remain", ""});

		remainEntryDescriptor = remainDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(remainEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		notifyDescriptor = fileDescriptor.getMessageTypes().get(7);
		notifyAccessors = new GeneratedMessageV3.FieldAccessorTable(notifyDescriptor, new java.lang.String[]{"", ""});

		notifyEntryDescriptor = notifyDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(notifyEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		disconnectDescriptor = fileDescriptor.getMessageTypes().get(8);
		disconnectAccessors = new GeneratedMessageV3.FieldAccessorTable(disconnectDescriptor, new java.lang.String[]{"", "", ""});

		msgV2Descriptor = fileDescriptor.getMessageTypes().get(9);
		msgV2Accessors = new GeneratedMessageV3.FieldAccessorTable(msgV2Descriptor, new java.lang.String[]{"", "ToPkg", "", "", "Time", "Text", "Type"});

		notifyV2Descriptor = fileDescriptor.getMessageTypes().get(10);
		notifyV2Accessors = new GeneratedMessageV3.FieldAccessorTable(notifyV2Descriptor, new java.lang.String[]{"", "ToPkg", "Time", "Text", "Type"});

		notificationDescriptor = fileDescriptor.getMessageTypes().get(11);
		notificationAccessors = new GeneratedMessageV3.FieldAccessorTable(notificationDescriptor, new java.lang.String[]{"Type", "Title", "Desc", "ActionType", "Action", "Icon", "Sound", "SoundType", "Vibrate", "Light", "BackgroundShow", "Data", "ShowTime", "ShowExpire", "PopNotify", "AutoCancel"});

		notificationEntryDescriptor = notificationDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(notificationEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		forwardDescriptor = fileDescriptor.getMessageTypes().get(12);
		forwardAccessors = new GeneratedMessageV3.FieldAccessorTable(forwardDescriptor, new java.lang.String[]{"", "", "", "", "", ""});

		logDescriptor = fileDescriptor.getMessageTypes().get(13);
		logAccessors = new GeneratedMessageV3.FieldAccessorTable(logDescriptor, new java.lang.String[]{"", "ToPkg", "Time", "Info"});
	}
}
