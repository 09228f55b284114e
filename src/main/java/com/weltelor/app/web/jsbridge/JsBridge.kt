/*
 * JsBridge carries calls both ways between native code and the page's JavaScript. Native-to-page
 * calls are handed to a JsInvoker built from the same webView. Page-to-native calls arrive through
 * postMessage, which takes the JSON message apart and finds a @JsMethod-annotated method by action
 * name and argument count. postMessage then reuses or creates one bridge instance per webView and
 * class through JsBridgeManager, invokes the method by reflection and returns the result wrapped
 * as JSON. release drops this webView's cached bridges.
 */
package com.weltelor.app.web.jsbridge

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.util2.LogUtils
import func.callback.ResultCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import widget.SafeWebView

class JsBridge(var activity: BaseActivity, var webView: SafeWebView) {
    private var invoker = JsInvoker(webView)

    fun release() {
        JsBridgeManager.getInstance().removeBridges(webView)
    }

    /**
     * 调用js方法
     */
    fun callJs(method: String, vararg params: String) {
        invoker.callWithArgs(method, *params)
    }

    /**
     * 调用js方法, 并通过callback获取返回值
     */
    fun callJsForResult(method: String, callback: ResultCallback<String>?, vararg params: String) {
        invoker.evaluateWithCallbackArgs(method, callback, *params)
    }

    /**
     * 调用js方法
     */
    fun evaluateJs(method: String, vararg params: String) {
        invoker.evaluateWithArgs(method, *params)
    }

    /**
     * 调用js方法, 并通过callback获取返回值
     */
    fun callJsWithCallback(method: String, callback: ResultCallback<String>?) {
        invoker.evaluateWithCallback(method, callback)
    }


    /**
     * WebView calls this from JavaScript on a background thread, not the main thread. It expects a
     * message like {"action":"share","data":["a","b"],"callback":"cb"}, and returns an empty
     * string when the message isn't valid JSON.
     */
    @JavascriptInterface
    fun postMessage(param: String): String {
        LogUtils.debug(TAG, "param = $param")

        var jsObj: JSONObject? = null
        try {
            jsObj = JSONObject(param)
        } catch (e: JSONException) {
            LogUtils.error(TAG, "postMessage", e)
        }

        if (jsObj == null) {
            return ""
        }

        val action = jsObj.optString("action")
        val data = jsObj.optJSONArray("data")
        val args = toArgs(data)
        // The callback name is stored per action in a map shared by every JsBridge. A later
        // message with the same action overwrites it, and a message without one stores "".
        callbacks[action] = jsObj.optString("callback")

        // For example, action "share" with two args gives "share_2", so methods with the same
        // action but a different number of arguments are cached separately.
        val cacheKey = "${action}_${args.size}"
        var methodHolder = JsBridgeManager.getInstance().getMethod(cacheKey)

        if (methodHolder == null) {
            findMethod@ for (clazz in JsBridgeManager.getInstance().bridgeClasses) {
                for (m in clazz.methods) {
                    if (m.isAnnotationPresent(JsMethod::class.java)) {
                        val annotation = m.getAnnotation(JsMethod::class.java)
                        if (annotation != null && annotation.value == action) {
                            // Only the parameter count is compared, and every argument from toArgs
                            // is a String.
                            if (args.size == m.parameterTypes.size) {
                                //找到了符合的Method
                                methodHolder = JsBridgeInfo().apply {
                                    method = m
                                    bridgeClass = clazz
                                }
                                JsBridgeManager.getInstance().putMethod(cacheKey, methodHolder)
                                // The first match in bridgeClasses order wins and is cached for
                                // later messages.
                                break@findMethod
                            }
                        }

                    }
                }
            }

        }

        if (methodHolder == null) {
            LogUtils.debug(TAG, "not found methodHolder")
            return JsonCodec.defaultGson().toJson(JsBridgeResult(null))
        }

        try {
            // Bridges are looked up by webView and class, so each page keeps its own instance,
            // attached to this activity on first use.
            var bridge: BaseJsBridge? = JsBridgeManager.getInstance().getBridge(webView, methodHolder.bridgeClass)
            if (bridge == null) {
                val obj = methodHolder.bridgeClass.newInstance()

                if (obj is BaseJsBridge) {
                    bridge = obj
                    bridge.attach(webView, activity)
                    JsBridgeManager.getInstance().putBridge(webView, methodHolder.bridgeClass, bridge)
                }
            }

            val result = methodHolder.method.invoke(bridge, *args)
            // A method that returns null falls through to the null-result wrapper below, as does
            // any exception.
            if (result != null) {
                return JsonCodec.defaultGson().toJson(JsBridgeResult(result))
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "postMessage", e)
        }
        return JsonCodec.defaultGson().toJson(JsBridgeResult(null))
    }

    /**
     * Each element goes through optString, so numbers and nested JSON become their string forms. A
     * null or empty array gives zero args, which matches methods with no parameters.
     */
    private fun toArgs(array: JSONArray?): Array<Any?> {
        if (array == null || array.length() == 0) return arrayOfNulls<Any>(0)
        val result = arrayOfNulls<Any>(array.length())
        for (i in 0 until array.length()) {
            result[i] = array.optString(i)
        }
        return result
    }

    @Keep
    data class JsBridgeResult(
            var result: Any? = null
    )

    companion object {
        private const val TAG = "JsBridge"
        const val NATIVE_BRIDGE = "nativeBridge"
        var callbacks: HashMap<String, String> = HashMap()
    }
}
