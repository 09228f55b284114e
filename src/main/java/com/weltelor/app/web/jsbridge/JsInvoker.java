/*
 * Builds javascript:name('arg',...) calls and runs them in a SafeWebView. The call variants load
 * the script as a URL, which returns nothing to Java. The evaluate variants use evaluateJavascript
 * on API 19 and above so a result can reach the callback, and load the URL on older releases.
 * Every WebView call is handed to AndroidUtils.runOnMainThread.
 */
package com.weltelor.app.web.jsbridge;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.RequiresApi;

import func.callback.ResultCallback;

import com.garvolia.common.android.animation.AndroidUtils;

import widget.SafeWebView;

public  class JsInvoker {
    protected SafeWebView webView;

    public JsInvoker(SafeWebView webView) {
        this.webView = webView;
    }

    public void call(String cmd) {
        String script = buildScript(cmd);
        loadScript(script);
    }

    public void callWithArgs(String cmd, String... args) {
        String script = buildScript(cmd, args);
        loadScript(script);
    }

    public void evaluate(String cmd) {
        String script = buildScript(cmd);
        dispatchEval(script, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void evaluateWithCallback(String cmd, ResultCallback<String> callback) {
        String script = buildScript(cmd);
        dispatchEval(script, callback);
    }

    public void evaluateWithArgs(String cmd, String... args) {
        String script = buildScript(cmd, args);
        dispatchEval(script, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void evaluateWithCallbackArgs(String cmd, ResultCallback<String> callback, String... args) {
        String script = buildScript(cmd, args);
        dispatchEval(script, callback);
    }

    /**
     * Null arguments are skipped, the others are escaped and single-quoted, and the trailing comma
     * is dropped; e.g. name f with args it's, null and x gives javascript:f('it\'s','x'). The
     * method name is inserted as given.
     */
    private String buildScript(String methodName, String... args) {
        StringBuilder paramBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            paramBuilder.append("'");
            paramBuilder.append(escapeJsString(args[i]));
            paramBuilder.append("'");
            paramBuilder.append(",");
        }
        if (paramBuilder.length() > 0) {
            paramBuilder.deleteCharAt(paramBuilder.length() - 1);
        }
        return String.format("javascript:%s(%s)", methodName, paramBuilder.toString());
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes must be doubled first: if done after the quote step, it's would become
        // it\\'s, and the doubled backslash would let the quote end the literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private void loadScript(String url) {
        postLoadUrl(url);
    }

    private void dispatchEval(String script, ResultCallback<String> callback) {
        // On API 18 and below there is no evaluateJavascript, so the script is loaded as a URL and
        // any callback is never called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            postLoadUrl(script);
        } else {
            postEvaluate(script, callback);
        }
    }

    private void postLoadUrl(final String url) {
        AndroidUtils.runOnMainThread(() -> {
            loadUrl(url);
        });
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    private void postEvaluate(final String cmd, final ResultCallback<String> callback) {
        AndroidUtils.runOnMainThread(() -> {
            evaluateOnWebView(cmd, callback);
        });
    }

    private void evaluateOnWebView(String cmd, ResultCallback callback) {
        // The script keeps its javascript: prefix here too; the result arrives on the main thread
        // and is passed on only when a callback was given.
        webView.evaluateJavascript(cmd, s -> invokeCallback(callback, s));
    }

    private static void invokeCallback(ResultCallback callback, String result) {
        if (callback != null) {
            callback.call(result);
        }
    }
}
