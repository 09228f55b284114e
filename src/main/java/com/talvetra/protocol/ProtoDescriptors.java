/*
 * Builds the protocol's file descriptor once, during class initialization, from the embedded
 * serialized descriptor, then looks up top-level message types by position and pairs each with a
 * FieldAccessorTable naming its fields. The build step hands the descriptor back through
 * DescriptorAssigner, which writes fileDescriptor before the lookups that follow read it. Message
 * classes such as Disconnect read these package-level fields, which first triggers this
 * initialization. Each get(...) position must follow the order in which types are declared in the
 * descriptor, so reordering the proto file means updating every index.
 */
package com.talvetra.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

public final class ProtoDescriptors {
	/**
	 * Calling this runs the static block first if needed, so it returns the descriptor that block
	 * built.
	 */
	public static final Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

	/**
	 * Not final because DescriptorAssigner assigns it from outside the static block, during the
	 * build call.
	 */
	static Descriptors.FileDescriptor fileDescriptor;
	/**
	 * FieldAccessorTable reads names past the field count as oneof names, which is how this
	 * table's final Payload entry is used.
	 */
	static final Descriptors.Descriptor packetDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable packetAccessors;
	/**
	 * Disconnect reads this descriptor for its hash seed and the matching table for reflection.
	 */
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
	/**
	 * Taken from the first nested type of msgDescriptor rather than from the top-level list.
	 */
	static final Descriptors.Descriptor msgEntryDescriptor;
	static final Descriptors.Descriptor remainDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable remainAccessors;
	static final Descriptors.Descriptor remainEntryDescriptor;
	static final Descriptors.Descriptor notifyDescriptor;
	static final GeneratedMessageV3.FieldAccessorTable notifyAccessors;
	static final Descriptors.Descriptor notifyEntryDescriptor;
	/**
	 * Describes the type at position 8, whose table names Code, Key and Value.
	 */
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
		// serialized from src/main/proto/talvetra_protocol.proto
		final String[] descriptorData = {
			"\n\027talvetra_protocol.proto\022\021talvetra.prot" +
			"ocol\"\235\005\n\006Packet\022,\n\004code\030\001 \001(\0162\036.talvetra" +
			".protocol.PayloadType\022,\n\ndisconnect\030\002 \001(" +
			"\0132\026.talvetra.protocol.AckH\000\022+\n\007request\030\003" +
			" \001(\0132\030.talvetra.protocol.SauthH\000\0226\n\017payl" +
			"oad_message\030\004 \001(\0132\033.talvetra.protocol.Sa" +
			"uthRetH\000\0224\n\014text_message\030\005 \001(\0132\034.talvetr" +
			"a.protocol.HeartbeatH\000\022-\n\013ack_message\030\006 " +
			"\001(\0132\026.talvetra.protocol.MsgH\000\0222\n\rscore_m" +
			"essage\030\007 \001(\0132\031.talvetra.protocol.RemainH" +
			"\000\0222\n\rlabel_message\030\010 \001(\0132\031.talvetra.prot" +
			"ocol.NotifyH\000\022/\n\006header\030\t \001(\0132\035.talvetra" +
			".protocol.DisconnectH\000\0220\n\014chat_message\030\n" +
			" \001(\0132\030.talvetra.protocol.MsgV2H\000\0222\n\014mess" +
			"age_info\030\013 \001(\0132\032.talvetra.protocol.Forwa" +
			"rdH\000\0223\n\014message_data\030\014 \001(\0132\033.talvetra.pr" +
			"otocol.NotifyV2H\000\022.\n\014session_info\030\r \001(\0132" +
			"\026.talvetra.protocol.LogH\000B\t\n\007payload\"U\n\003" +
			"Ack\022\017\n\007message\030\001 \001(\t\022/\n\007re_conn\030\002 \001(\0162\036." +
			"talvetra.protocol.PayloadType\022\014\n\004time\030\003 " +
			"\001(\003\"N\n\005Sauth\022\014\n\004name\030\001 \001(\t\022\r\n\005value\030\002 \001(" +
			"\t\022\013\n\003key\030\003 \001(\t\022\014\n\004size\030\004 \001(\005\022\r\n\005label\030\005 " +
			"\001(\t\"4\n\010SauthRet\022\014\n\004code\030\001 \001(\005\022\013\n\003key\030\002 \001" +
			"(\t\022\r\n\005value\030\003 \001(\t\"\031\n\tHeartbeat\022\014\n\004text\030\001" +
			" \001(\t\"\220\001\n\003Msg\022\014\n\004code\030\001 \001(\005\022:\n\nattributes" +
			"\030\002 \003(\0132&.talvetra.protocol.Msg.Attribute" +
			"sEntry\022\014\n\004text\030\003 \001(\t\0321\n\017AttributesEntry\022" +
			"\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\005:\0028\001\"}\n\006Remai" +
			"n\022\r\n\005score\030\001 \001(\005\0225\n\006scores\030\002 \003(\0132%.talve" +
			"tra.protocol.Remain.ScoresEntry\032-\n\013Score" +
			"sEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\005:\0028\001\"}" +
			"\n\006Notify\022\r\n\005label\030\001 \001(\t\0225\n\006labels\030\002 \003(\0132" +
			"%.talvetra.protocol.Notify.LabelsEntry\032-" +
			"\n\013LabelsEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(" +
			"\005:\0028\001\"6\n\nDisconnect\022\014\n\004code\030\001 \001(\005\022\013\n\003key" +
			"\030\002 \001(\t\022\r\n\005value\030\003 \001(\t\"w\n\005MsgV2\022\016\n\006sender" +
			"\030\001 \001(\t\022\020\n\010receiver\030\002 \001(\t\022\017\n\007content\030\003 \001(" +
			"\t\022\014\n\004type\030\004 \001(\005\022\021\n\ttimestamp\030\005 \001(\003\022\r\n\005ex" +
			"tra\030\006 \001(\t\022\013\n\003ver\030\007 \001(\005\"_\n\010NotifyV2\022\016\n\006se" +
			"nder\030\001 \001(\t\022\020\n\010receiver\030\002 \001(\t\022\021\n\tsend_tim" +
			"e\030\003 \001(\003\022\014\n\004body\030\004 \001(\t\022\020\n\010msg_type\030\005 \001(\005\"" +
			"\346\002\n\014Notification\022\014\n\004name\030\001 \001(\t\022\r\n\005alias\030" +
			"\002 \001(\t\022\021\n\tsignature\030\003 \001(\t\022\013\n\003age\030\004 \001(\005\022\014\n" +
			"\004city\030\005 \001(\t\022\016\n\006avatar\030\006 \001(\t\022\016\n\006gender\030\007 " +
			"\001(\005\022\r\n\005email\030\010 \001(\t\022\r\n\005level\030\t \001(\005\022\r\n\005sco" +
			"re\030\n \001(\005\022\014\n\004rank\030\013 \001(\005\0227\n\004tags\030\014 \003(\0132).t" +
			"alvetra.protocol.Notification.TagsEntry\022" +
			"\023\n\013create_time\030\r \001(\003\022\023\n\013update_time\030\016 \001(" +
			"\003\022\020\n\010verified\030\017 \001(\010\022\016\n\006active\030\020 \001(\010\032+\n\tT" +
			"agsEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001" +
			"\"\216\001\n\007Forward\022\016\n\006sender\030\001 \001(\t\022\020\n\010receiver" +
			"\030\002 \001(\t\022\014\n\004body\030\003 \001(\t\022\020\n\010msg_type\030\004 \001(\005\022\021" +
			"\n\tsend_time\030\005 \001(\003\022.\n\005extra\030\006 \001(\0132\037.talve" +
			"tra.protocol.Notification\"o\n\003Log\022\017\n\007user" +
			"_id\030\001 \001(\t\022\020\n\010nickname\030\002 \001(\t\022\023\n\013last_acti" +
			"ve\030\003 \001(\003\0220\n\007profile\030\004 \001(\0132\037.talvetra.pro" +
			"tocol.Notification*\232\001\n\013PayloadType\022\007\n\003RE" +
			"T\020\000\022\t\n\005SAUTH\020\001\022\014\n\010SAUTHRET\020\002\022\n\n\006MSGPSH\020\003" +
			"\022\n\n\006MSGSYN\020\004\022\n\n\006MSGACK\020\005\022\n\n\006MSGFIN\020\006\022\013\n\007" +
			"DISCONN\020\007\022\007\n\003MSG\020\010\022\n\n\006NOTIFY\020\t\022\t\n\005MSGV2\020" +
			"\n\022\014\n\010NOTIFYV2\020\013B\027\n\025com.talvetra.protocol" +
			"b\006proto3"
		};
		// DescriptorAssigner stores the built file descriptor in fileDescriptor
		DescriptorAssigner fileDescriptorAssigner = new DescriptorAssigner();
		// Builds with no dependencies, so every type the descriptor refers to must be defined
		// inside it; a malformed descriptor throws here and class initialization fails. The
		// assigner runs before this call returns, which is what makes fileDescriptor usable on the
		// next line.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], fileDescriptorAssigner);

		// getMessageTypes lists top-level messages only, in declaration order, with enums not
		// counted; index 0 is the first one declared.
		packetDescriptor = fileDescriptor.getMessageTypes().get(0);
		// Each CamelCase name is joined to get, set and has prefixes when
		// ensureFieldAccessorsInitialized first resolves methods on the message and builder
		// classes, so the names must match the generated methods and follow field declaration
		// order.
		packetAccessors = new GeneratedMessageV3.FieldAccessorTable(packetDescriptor, new java.lang.String[]{"Code", "Disconnect", "Request", "PayloadMessage", "TextMessage", "AckMessage", "ScoreMessage", "LabelMessage", "Header", "ChatMessage", "MessageInfo", "MessageData", "SessionInfo", "Payload"});

		// Disconnect uses this table, so Message, ReConn and Time must line up with its
		// getMessage, getReConn and getTime.
		ackDescriptor = fileDescriptor.getMessageTypes().get(1);
		ackAccessors = new GeneratedMessageV3.FieldAccessorTable(ackDescriptor, new java.lang.String[]{"Message", "ReConn", "Time"});

		// Position 2; five names, one per field in order.
		sauthDescriptor = fileDescriptor.getMessageTypes().get(2);
		sauthAccessors = new GeneratedMessageV3.FieldAccessorTable(sauthDescriptor, new java.lang.String[]{"Name", "Value", "Key", "Size", "Label"});

		// Position 3; three names, Code, Key and Value.
		sauthRetDescriptor = fileDescriptor.getMessageTypes().get(3);
		sauthRetAccessors = new GeneratedMessageV3.FieldAccessorTable(sauthRetDescriptor, new java.lang.String[]{"Code", "Key", "Value"});

		// Position 4; a single Text name.
		heartbeatDescriptor = fileDescriptor.getMessageTypes().get(4);
		heartbeatAccessors = new GeneratedMessageV3.FieldAccessorTable(heartbeatDescriptor, new java.lang.String[]{"Text"});

		// Position 5; its Attributes field has its own nested type, looked up next.
		msgDescriptor = fileDescriptor.getMessageTypes().get(5);
		msgAccessors = new GeneratedMessageV3.FieldAccessorTable(msgDescriptor, new java.lang.String[]{"Code", "Attributes", "Text"});

		// getNestedTypes indexes types declared inside Msg, separately from the top-level list;
		// this table names Key and Value.
		msgEntryDescriptor = msgDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(msgEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		// Position 6; Scores has a nested type looked up next.
		remainDescriptor = fileDescriptor.getMessageTypes().get(6);
		remainAccessors = new GeneratedMessageV3.FieldAccessorTable(remainDescriptor, new java.lang.String[]{"Score", "Scores"});

		// First nested type of Remain, again with Key and Value names.
		remainEntryDescriptor = remainDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(remainEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		// Position 7; Labels has a nested type looked up next.
		notifyDescriptor = fileDescriptor.getMessageTypes().get(7);
		notifyAccessors = new GeneratedMessageV3.FieldAccessorTable(notifyDescriptor, new java.lang.String[]{"Label", "Labels"});

		// First nested type of Notify, named like the other nested Key and Value types.
		notifyEntryDescriptor = notifyDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(notifyEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		// Position 8, whose table is not the one Disconnect reads.
		disconnectDescriptor = fileDescriptor.getMessageTypes().get(8);
		disconnectAccessors = new GeneratedMessageV3.FieldAccessorTable(disconnectDescriptor, new java.lang.String[]{"Code", "Key", "Value"});

		// Position 9; seven names, so this type declares seven fields.
		msgV2Descriptor = fileDescriptor.getMessageTypes().get(9);
		msgV2Accessors = new GeneratedMessageV3.FieldAccessorTable(msgV2Descriptor, new java.lang.String[]{"Sender", "Receiver", "Content", "Type", "Timestamp", "Extra", "Ver"});

		// Position 10; SendTime and MsgType are CamelCase forms matching the generated accessor
		// names.
		notifyV2Descriptor = fileDescriptor.getMessageTypes().get(10);
		notifyV2Accessors = new GeneratedMessageV3.FieldAccessorTable(notifyV2Descriptor, new java.lang.String[]{"Sender", "Receiver", "SendTime", "Body", "MsgType"});

		// Position 11; its 16 names include Tags, whose nested type is looked up next.
		notificationDescriptor = fileDescriptor.getMessageTypes().get(11);
		notificationAccessors = new GeneratedMessageV3.FieldAccessorTable(notificationDescriptor, new java.lang.String[]{"Name", "Alias", "Signature", "Age", "City", "Avatar", "Gender", "Email", "Level", "Score", "Rank", "Tags", "CreateTime", "UpdateTime", "Verified", "Active"});

		// First nested type of the position 11 type, with Key and Value names.
		notificationEntryDescriptor = notificationDescriptor.getNestedTypes().get(0);
		new GeneratedMessageV3.FieldAccessorTable(notificationEntryDescriptor, new java.lang.String[]{"Key", "Value"});

		// Position 12; six names ending in Extra.
		forwardDescriptor = fileDescriptor.getMessageTypes().get(12);
		forwardAccessors = new GeneratedMessageV3.FieldAccessorTable(forwardDescriptor, new java.lang.String[]{"Sender", "Receiver", "Body", "MsgType", "SendTime", "Extra"});

		// Position 13; Profile is the last of its four names.
		logDescriptor = fileDescriptor.getMessageTypes().get(13);
		// Last of the fourteen top-level lookups, positions 0 to 13; a type added after it needs a
		// new get(14) and its own table.
		logAccessors = new GeneratedMessageV3.FieldAccessorTable(logDescriptor, new java.lang.String[]{"UserId", "Nickname", "LastActive", "Profile"});
	}
}
