package com.weltelor.longlink.core.listener;

import androidx.annotation.Nullable;

import okhttp3.Response;

/**
 * Callbacks for a long-link connection. Every method has an empty default, so a subclass overrides
 * only the events it needs. onFailure may receive a null response. Unlike the other callbacks,
 * onPacketDropped and onPacketSent get only the packet, with no connection.
 */
public abstract class LongLinkListener {

    /**
     * 当服务器通过长链推送消息给客户端后，回调此方法（即：服务器主动push给客户端，客户端被动接收的消息）
     *
     * @param connection 通过的连接
     * @param packet 推送的数据包
     */
    public void onPacketReceived(LongLinkConnection connection, LongLinkProtocol.Packet packet) {

    }

    /**
     * 收到字符串消息
     *
     * @param connection 通过的连接
     * @param text 消息内容
     */
    public void onMessage(LongLinkConnection connection, String text) {

    }

    /**
     * 与服务器建立连接
     *
     * @param connection 通过的连接
     * @param response 响应，连接建立时的响应信息
     */
    public void onOpen(LongLinkConnection connection, Response response) {

    }

    /**
     * 即将断开连接
     *
     * @param connection 通过的连接
     * @param code 关闭连接码
     * @param reason 关闭原因
     */
    public void onClosing(LongLinkConnection connection, int code, String reason) {
    }

    /**
     * 已经断开连接
     *
     * @param connection 通过的连接
     * @param code 关闭连接码
     * @param reason 关闭原因
     */
    public void onClosed(LongLinkConnection connection, int code, String reason) {
    }


    /**
     * 长链连接失败
     *
     * @param connection 通过的连接
     * @param t 错误
     * @param response 响应
     */
    public void onFailure(LongLinkConnection connection, Throwable t, @Nullable Response response) {
    }

    /**
     * 被丢弃的包
     *
     * @param packet 数据包
     */
    public void onPacketDropped(LongLinkProtocol.Packet packet) {
    }
    /**
     * 已经发送的包
     * @param packet 数据包
     */
    public void onPacketSent(LongLinkProtocol.Packet packet) {
    }
}
