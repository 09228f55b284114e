package com.galravan.photon.push.notification;

import org.json.JSONObject;

/**
 * 通知栏消息。action 为点击时打开的 intent（Intent.toUri 形式），type 为应用自己的通知 id。
 */
public class MoNotify {

    public String id;

    public String title;

    public String text;

    public String action;

    public String type;

    public long sendTime;

    /**
     * The notify body as the push channel carries it: a JSON object with id, title, text, action
     * and type.
     */
    public static MoNotify fromJson(String body, long sendTime) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
        MoNotify notify = new MoNotify();
        notify.id = json.optString("id", null);
        notify.title = json.optString("title", null);
        notify.text = json.optString("text", null);
        notify.action = json.optString("action", null);
        notify.type = json.optString("type", null);
        notify.sendTime = sendTime;
        return notify;
    }

    @Override
    public String toString() {
        return "MoNotify{id='" + id + "', title='" + title + "', type='" + type + "'}";
    }
}
