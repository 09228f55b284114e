/*
 * Static entry point of the long-link library: init must run once before the other calls. It
 * stores the debug flag, builds a shared OkHttpClient, turns logging on or off, then starts the
 * core and network monitoring with the given context. createSession returns a new client for each
 * ConnectOptions, while sendMessage, sendRaw and close forward straight to MessageChannel.
 */
package com.weltelor.longlink.api;

import android.app.Application;
import android.content.Context;

import com.weltelor.longlink.api.options.ConnectOptions;
import com.weltelor.longlink.api.util.ApplicationHolder;
import com.weltelor.longlink.api.util.Logger2;
import com.weltelor.longlink.api.util.NetworkMonitor;
import com.weltelor.longlink.core.init.CoreInitializer;
import com.weltelor.longlink.core.listener.MessageChannel;

import okhttp3.OkHttpClient;

public class LongLink {

    private static boolean initialized;

    private static boolean debug;

    private static Context appContext;

    public static OkHttpClient client;

    public static boolean getDebug() {
        return debug;
    }

    /**
     * 初始化
     * @param context 主工程传过来的context
     * @param debug 是否是debug环境
     */
    public static void init(Context context, boolean debug){
        // Later calls are skipped only after a fully completed init.
        if (initialized){
            return;
        }

        LongLink.debug = debug;
        client = new OkHttpClient();
        // Logging is switched on before the null check so the error below can be logged in debug
        // mode.
        Logger2.setEnabled(debug);
        // Returning here leaves initialized false, so a later call runs init again and replaces
        // the client.
        if (context == null) {
            Logger2.error("[init] context of init() is null, check it.");
            return;
        }

        appContext = context;

        // The context must be an Application instance, or this cast throws ClassCastException.
        ApplicationHolder.init((Application) context);
        CoreInitializer.init(context);
        //注册网络状态监听
        NetworkMonitor.register(context);

        initialized = true;
    }

    public static LongLinkClient createSession(ConnectOptions options) {
        return new LongLinkClientImpl(options);
    }

    public static void sendMessage(String cmd, String jsonData) {
        MessageChannel.sendMessage(cmd, jsonData);
    }

    public static void sendRaw(String msg) {
        MessageChannel.sendRaw(msg);
    }

    //关闭长连接
    public static void close(){
        MessageChannel.close();
    }
}
