/*
 * Decides how navigations in this WebView are handled: payment-app URLs are opened in external
 * apps through ACTION_VIEW, tenpay H5 pages are reloaded with a Referer header, and other http
 * URLs get false back only when their host contains a whitelist entry. It also appends an app
 * token to the user agent and keeps a lazily built id-to-view cache over findViewById.
 */
package com.weltelor.x.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import com.weltelor.app.R
import com.garvolia.common.android.animation.BaseApplication
import widget.SafeWebView
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

class VWebView : SafeWebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        settings.userAgentString = settings.userAgentString + " exampleapp/1.42.2"
    }

    private val urlWhitelist = arrayOf("", "", "", "")
    private var lastUrl: String = ""
    private var refererUrl: String = "http://exampleapp.example"

    override fun shouldOverrideUrl(view: WebView, url: String): Boolean {
        if (url.startsWith("weixin://wap/pay?")) {   //微信支付
            try {
                // If no installed app handles the scheme, startActivity throws and the catch shows
                // a not-installed toast instead.
                startViewIntent(url)
            } catch (e: Exception) {
                Toast.makeText(BaseApplication.instance, R.string.WEIXIN_NOT_INSTALL, Toast.LENGTH_LONG).show()
            }
            return true
        } else if (url.startsWith("alipay")) {  //支付宝
            try {
                startViewIntent(url)
            } catch (e: Exception) {
                Toast.makeText(BaseApplication.instance, R.string.ZHIFUBAO_NOT_INSTALL, Toast.LENGTH_LONG).show()
            }
            return true
        } else {  //白名单
            if (url.startsWith("https://wx.tenpay.com")) {    //微信支付H5
                val extraHeaders = HashMap<String, String>()
                // The tenpay page is loaded here with refererUrl as its Referer header.
                extraHeaders["Referer"] = refererUrl
                view.loadUrl(url, extraHeaders)
                return true
            } else {    //严格验证页面连接
                // The "http" prefix also covers "https"; any other scheme, such as "tel:", falls
                // to the final return true.
                if (url.startsWith("http")) {
                    if (isWhitelisted(url)) {
                        return false
                    }
                    return true
                } else {
                    return true
                }
            }
        }
    }

    private fun startViewIntent(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    private fun isWhitelisted(url: String): Boolean {
        var host = ""
        try {
            // On a malformed URL the error is reported and host keeps its initial value.
            host = URL(url).host
        } catch (e: MalformedURLException) {
            BaseApplication.instance.reportError(e)
        }

        var contain = false
        for (currentUrl in urlWhitelist) {
            if (host.contains(currentUrl)) {
                contain = true
            }
        }
        return contain
    }

    /**
     * Created lazily on first lookup; clearCachedViews must run after the child views change, or
     * stale references are returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(id: Int): View? {

        if (viewCache == null) {

            viewCache = HashMap<Int, View?>()
        }

        var v: View? = viewCache!![id]

        // A null from findViewById is stored too, but because it reads back as null, the lookup is
        // retried on the next call.
        if (v == null) {

            v = findViewById(id)
            viewCache!![id] = v

        }

        return v
    }

    fun clearCachedViews() {

        viewCache?.clear()
    }

}
