package com.galravan.photon.push.msg;

/**
 * 透传消息：text 为应用自己的内容。
 */
public class MoMessage {

    /** Where it came from: 0 the push channel, otherwise the third-party push type. */
    public int source;

    public String text;

    public long sendTime;

    public MoMessage(int source, String text, long sendTime) {
        this.source = source;
        this.text = text;
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return "MoMessage{source=" + source + ", text='" + text + "', sendTime=" + sendTime + '}';
    }
}
