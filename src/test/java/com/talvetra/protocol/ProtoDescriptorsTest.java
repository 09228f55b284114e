/*
 * Cross-checks the protobuf file descriptor from ProtoDescriptors against the generated Envelope
 * classes. A Packet is built field by field with DynamicMessage, and Envelope parses its bytes.
 * The result is read through the generated getters, then written again and parsed back by the
 * descriptor. The two helpers look up message types and fields by descriptor name and keep the
 * builder chainable.
 */
package com.talvetra.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;

import org.junit.Test;

public class ProtoDescriptorsTest {

    /**
     * Loaded once for the class and shared by both helpers and the test.
     */
    private static final Descriptors.FileDescriptor FILE = ProtoDescriptors.getDescriptor();

    /**
     * Starts a dynamic builder for the message type with this name in the descriptor file.
     */
    private static DynamicMessage.Builder message(String type) {
        return DynamicMessage.newBuilder(FILE.findMessageTypeByName(type));
    }

    /**
     * Finds the field by name on the builder's own type and returns the same builder, so calls
     * nest when setting several fields.
     */
    private static DynamicMessage.Builder set(DynamicMessage.Builder builder, String field, Object value) {
        return builder.setField(builder.getDescriptorForType().findFieldByName(field), value);
    }

    /** A packet written from the descriptor reads back through the generated classes, and back. */
    @Test
    public void descriptorMatchesTheGeneratedParseAndWriteCode() throws Exception {
        Descriptors.Descriptor notification = FILE.findMessageTypeByName("Notification");
        Descriptors.FieldDescriptor tags = notification.findFieldByName("tags");
        // Each tag is a key and value entry message added to the repeated tags field; the
        // generated side reads the same entries back as a map keyed by "lang".
        DynamicMessage tag = DynamicMessage.newBuilder(tags.getMessageType())
                .setField(tags.getMessageType().findFieldByName("key"), "lang")
                .setField(tags.getMessageType().findFieldByName("value"), "en").build();
        DynamicMessage.Builder profile = set(set(set(message("Notification"), "name", "ann"), "age", 30), "verified", true);
        set(profile, "create_time", 1700000000000L).addRepeatedField(tags, tag);
        // Descriptor and generated names differ: Log is read as SessionInfo, nickname as receiver,
        // and the Notification inside it as the profile, so the match is by field number and type,
        // not by name.
        DynamicMessage log = set(set(set(set(message("Log"), "user_id", "u1"), "nickname", "com.example"),
                "last_active", 99L), "profile", profile.build()).build();
        DynamicMessage.Builder packet = set(message("Packet"), "session_info", log);
        set(packet, "code", FILE.findEnumTypeByName("PayloadType").findValueByName("NOTIFYV2"));

        // Only the bytes cross between the dynamic and generated sides.
        Envelope envelope = Envelope.parseFrom(packet.build().toByteArray());

        assertEquals(PayloadType.NOTIFYV2, envelope.getCodeEnum());
        SessionInfo session = envelope.getSessionInfo();
        assertEquals("u1", session.getUserId());
        assertEquals("com.example", session.getReceiver());
        assertEquals(99L, session.getLastActive());
        assertEquals("ann", session.getProfile().getName());
        assertEquals(30, session.getProfile().getAge());
        assertTrue(session.getProfile().isVerified());
        assertEquals("en", session.getProfile().getTags().get("lang"));
        // Writing the parsed Envelope and parsing it with the descriptor must give an equal
        // message, which also covers create_time and any field the getters above do not check.
        assertEquals(packet.build(), DynamicMessage.parseFrom(FILE.findMessageTypeByName("Packet"), envelope.toByteArray()));
    }
}
