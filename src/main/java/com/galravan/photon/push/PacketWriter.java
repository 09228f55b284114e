package com.galravan.photon.push;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.talvetra.protocol.PayloadType;
import com.talvetra.protocol.ProtoDescriptors;

/**
 * Builds the Envelope packets the client sends. The generated builders keep their setters to
 * themselves, so the packets are put together from the protocol's descriptor.
 */
public final class PacketWriter {

    private PacketWriter() {
    }

    /**
     * @param payload the Envelope field of the payload ("request", "text_message", ...)
     * @param values  the payload's field names and values, in pairs
     */
    public static byte[] envelope(PayloadType type, String payload, Object... values) {
        Descriptors.FileDescriptor file = ProtoDescriptors.getDescriptor();
        Descriptors.Descriptor packet = file.findMessageTypeByName("Packet");
        Descriptors.FieldDescriptor payloadField = packet.findFieldByName(payload);
        DynamicMessage.Builder inner = DynamicMessage.newBuilder(payloadField.getMessageType());
        for (int i = 0; i + 1 < values.length; i += 2) {
            if (values[i + 1] != null) {
                inner.setField(payloadField.getMessageType().findFieldByName((String) values[i]), values[i + 1]);
            }
        }
        return DynamicMessage.newBuilder(packet)
                .setField(packet.findFieldByName("code"), file.findEnumTypeByName("PayloadType").findValueByNumber(type.getNumber()))
                .setField(payloadField, inner.build())
                .build()
                .toByteArray();
    }
}
