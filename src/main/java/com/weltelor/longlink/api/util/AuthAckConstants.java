/*
 * Protobuf type URL used to identify authentication acknowledgement messages.
 */
package com.weltelor.longlink.api.util;

public class AuthAckConstants {
    public static final String AUTH_ACK_TYPE_URL = "type.googleapis.com/connector.AuthAck";
}
