/*
 * Base for objects that expose native features to a SafeWebView. attach stores the web view and
 * host activity, builds a JsInvoker for calling into the page, then runs the subclass's onAttached
 * hook. The call helpers work only between attach and detach, since detach clears all three.
 */
package com.weltelor.app.web.jsbridge;

import com.weltelor.x.base.BaseActivity;

import widget.SafeWebView;

public abstract class BaseJsBridge {
    protected SafeWebView webView;

    protected BaseActivity host;

    protected JsInvoker invoker;

    public void attach(SafeWebView webView, BaseActivity host) {
        this.webView = webView;
        this.host = host;
        this.invoker = new JsInvoker(webView);
        onAttached();
    }

    abstract public void onAttached();

    public SafeWebView getWebView() {
        return webView;
    }

    public void callJs(String methodName) {
        invoker.call(methodName);
    }

    public void detach() {
        host = null;
        webView = null;
        invoker = null;
    }

    public void callJsWithArgs(String methodName, String... args) {
        invoker.callWithArgs(methodName, args);
    }
}
