package com.galravan.photon.baseim.push;

/**
 * 收到 IM 通道上的一个数据包（Envelope 的序列化字节）。
 */
public interface PacketReceiver {

    void onReceivePacket(byte[] packet);
}
