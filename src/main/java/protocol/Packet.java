package protocol;

import com.google.protobuf.Any;

/**
 * Receives the long-link messages that no registered MessageHandler claims (pushes of types the
 * app has no handler for), with the request id they came with.
 */
public interface Packet {
    void onPacket(String requestId, Any data);
}
