package com.weltelor.app.web.jsbridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import widget.SafeWebView;

/**
 * Process-wide registry for the JS bridge. It keeps the set of bridge classes, a table from
 * exposed method name to JsBridgeInfo, and, per SafeWebView, a map from bridge class to its
 * instance. Web views are weak keys, so an entry goes away once its view is otherwise unreachable,
 * and removeBridges detaches and drops a view's bridges explicitly.
 */
public class JsBridgeManager {

    private static JsBridgeManager sInstance;

    /**
     * 存放所有已注册的Java方法
     */
    private HashMap<String, JsBridgeInfo> methods;

    /**
     * 存放注册的Java类.
     */
    private HashSet<Class<? extends BaseJsBridge>> bridgeSet;

    /**
     * 存放每个WebView使用的JavaBridge的实例
     */
    private WeakHashMap<SafeWebView, HashMap<Class<? extends BaseJsBridge>, BaseJsBridge>> bridgeMap;

    private JsBridgeManager() {
        methods = new HashMap<>();
        bridgeSet = new HashSet<>();
        bridgeMap = new WeakHashMap<>();
        // The common bridge class is always in the set because the constructor registers it.
        register(CommonBridgeImplementation.class);
    }

    /**
     * Created lazily under a lock on the class; the second null check stops two threads that both
     * saw null from building two instances.
     */
    public static JsBridgeManager getInstance() {
        if (sInstance == null) {
            synchronized (JsBridgeManager.class) {
                if (sInstance == null) {
                    sInstance = new JsBridgeManager();
                }
            }
        }
        return sInstance;
    }

    protected BaseJsBridge getBridge(@NonNull SafeWebView webView, @NonNull Class<? extends BaseJsBridge> clazz) {
        HashMap<Class<? extends BaseJsBridge>, BaseJsBridge> map = bridgeMap.get(webView);
        if (map != null) {
            return map.get(clazz);
        }
        return null;
    }

    protected void putBridge(
            @NonNull SafeWebView webView,
            @NonNull Class<? extends BaseJsBridge> clazz,
            @NonNull BaseJsBridge bridge) {
        HashMap<Class<? extends BaseJsBridge>, BaseJsBridge> map = bridgeMap.get(webView);
        if (map == null) {
            // A web view's map is created with its first bridge; putting the same class again
            // replaces the earlier instance.
            map = new HashMap<>();
        }
        map.put(clazz, bridge);
        bridgeMap.put(webView, map);
    }

    protected void removeBridges(@NonNull SafeWebView webView) {
        if (bridgeMap.containsKey(webView)) {
            HashMap<Class<? extends BaseJsBridge>, BaseJsBridge> map = bridgeMap.get(webView);
            if (map != null && map.size() > 0) {
                for (BaseJsBridge bridge : (map.values())) {
                    bridge.detach();
                }
                map.clear();
            }
            bridgeMap.remove(webView);
        }
    }

    protected HashSet<Class<? extends BaseJsBridge>> getBridgeClasses() {
        // Returns the live set, so callers see later registrations and any change they make alters
        // the registry.
        return bridgeSet;
    }

    public void register(Class<? extends BaseJsBridge> clazz) {
        bridgeSet.add(clazz);
    }

    protected void putMethod(String methodName, JsBridgeInfo bridgeInfo) {
        this.methods.put(methodName, bridgeInfo);
    }

    @Nullable
    protected JsBridgeInfo getMethod(String methodName) {
        return this.methods.get(methodName);
    }
}
