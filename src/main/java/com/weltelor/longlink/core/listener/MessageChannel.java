package com.weltelor.longlink.core.listener;

import com.weltelor.longlink.api.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide text channel over the current long link. Text sent while no link is
 * authenticated waits and goes out, in order, as soon as one is.
 */
public class MessageChannel {

    private static LongLinkConnection connection;
    private static Runnable onClose;
    private static final List<String> pending = new ArrayList<>();

    /** Called by the core once its link is authenticated; onClose stops that core. */
    public static synchronized void attach(LongLinkConnection newConnection, Runnable closeAction) {
        connection = newConnection;
        onClose = closeAction;
        List<String> queued = new ArrayList<>(pending);
        pending.clear();
        for (String text : queued) {
            sendRaw(text);
        }
    }

    public static synchronized void detach(LongLinkConnection oldConnection) {
        if (connection == oldConnection) {
            connection = null;
            onClose = null;
        }
    }

    /**
     * Sends {"cmd":cmd,"data":jsonData} as one text frame.
     */
    public static void sendMessage(String cmd, String jsonData) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("data", jsonData);
        } catch (JSONException e) {
            Logger2.error("[sendMessage] %s", e);
            return;
        }
        sendRaw(json.toString());
    }

    public static synchronized void sendRaw(String msg) {
        if (msg == null) {
            return;
        }
        if (connection != null && connection.send(msg)) {
            return;
        }
        pending.add(msg);
    }

    /**
     * Drops what is waiting and stops the core that owns the current link.
     */
    public static void close() {
        Runnable action;
        synchronized (MessageChannel.class) {
            pending.clear();
            action = onClose;
            connection = null;
            onClose = null;
        }
        if (action != null) {
            action.run();
        }
    }
}
