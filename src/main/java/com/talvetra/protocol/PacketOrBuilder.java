/*
 * Declares no members; PacketBuilder implements it for the MessageOrBuilder read contract.
 */
package com.talvetra.protocol;

import com.google.protobuf.MessageOrBuilder;

public abstract interface PacketOrBuilder extends MessageOrBuilder
{
}
