/*
 * createIntent builds the launch intent, adding NEW_TASK when the context is not an activity.
 * onCreate reads the URL, sets up the web view and bridge, loads the page, and listens on
 * LiveEventBus for the page's share and message requests. Back steps through the page history
 * first, and onDestroy releases the bridge. Both check isInitialized because onCreate can finish
 * before creating either one.
 */
package com.weltelor.x.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.weltelor.app.R
import com.weltelor.app.login.protocol.ProtocolAct
import com.weltelor.app.login.protocol.ProtocolText
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.utils.EventWebShare
import com.weltelor.app.web.jsbridge.CommonBridgeImplementation
import com.weltelor.app.web.jsbridge.JsBridge
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.message.ui.MessagesAct
import widget.SafeWebView

/**
 * A web page of the app: it loads a URL in [SafeWebView], with the native bridge ([JsBridge], as
 * `nativeBridge`) that the app's pages call, and takes the page's title. The agreements are texts
 * of the app itself and open in [ProtocolAct].
 */
class WebAct : BaseActivity() {

    /**
     * The titles are passed to ProtocolAct.createIntent to name which agreement text to open.
     */
    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TYPE = "extra_type"
        const val PRIVACY_POLICY_TITLE = "隐私政策"
        const val USER_AGREEMENT_TITLE = "用户协议"
        const val SERVICE_AGREEMENT_TITLE = "增值服务协议"
        const val APPRECIATION_TITLE = "致谢"

        /** The page at [url]; [type] tells the page what opened it (0: a link or a push). */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, url: String, type: Int = 0): Intent {
            val intent = Intent(context, WebAct::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TYPE, type)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs NEW_TASK or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun createPrivacyIntent(context: Context): Intent = ProtocolAct.createIntent(context, PRIVACY_POLICY_TITLE)

        @JvmStatic
        fun createAgreementIntent(context: Context): Intent = ProtocolAct.createIntent(context, USER_AGREEMENT_TITLE)

        /**
         * Returns the same intent as createPrivacyIntent.
         */
        @JvmStatic
        fun privacyPolicyIntent(context: Context): Intent = createPrivacyIntent(context)

        /** The agreement on paid services (VIP, coins) that a purchase accepts. */
        @JvmStatic
        fun serviceAgreementIntent(context: Context): Intent = ProtocolAct.createIntent(context, SERVICE_AGREEMENT_TITLE)

        /**
         * vipAgreementIntent, agreementIntent and intentFor each return the paid-services
         * agreement intent.
         */
        @JvmStatic
        fun vipAgreementIntent(context: Context): Intent = serviceAgreementIntent(context)

        @JvmStatic
        fun agreementIntent(context: Context): Intent = serviceAgreementIntent(context)

        @JvmStatic
        fun intentFor(context: Context): Intent = serviceAgreementIntent(context)

        /** The notice on the third-party SDKs the app uses. */
        @JvmStatic
        fun createSdkIntent(context: Context): Intent = ProtocolAct.createIntent(context, ProtocolText.sdkDocTitle)

        @JvmStatic
        fun createAppreciationIntent(context: Context): Intent = ProtocolAct.createIntent(context, APPRECIATION_TITLE)
    }

    private lateinit var webView: SafeWebView
    private lateinit var jsBridge: JsBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        // A missing or empty URL closes the page before any layout is set, so nothing below runs
        // without a url.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.web_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        webView = findViewById(R.id.webView)
        // The page and its nativeBridge calls need JavaScript; DOM storage gives its scripts
        // localStorage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Registered before loadUrl, so the page's scripts can find nativeBridge on their first
        // load.
        jsBridge = JsBridge(this, webView)
        webView.addJavascriptInterface(jsBridge, "nativeBridge")
        // A plain WebViewClient keeps followed links inside this web view instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        val progress = findViewById<ProgressBar>(R.id.progressbar)
        webView.webChromeClient = object : WebChromeClient() {
            // The page's title replaces the activity title.
            override fun onReceivedTitle(view: WebView, titleString: String) {
                title = titleString
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar shows only mid-load: at 40 it is visible, at 0 or 100 it is hidden.
                progress.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
                progress.progress = newProgress
            }
        }
        webView.loadUrl(url)
        // Both events are observed with this activity as owner, so they stop arriving once it is
        // destroyed.
        LiveEventBus.get<EventWebShare>("EVENT_NAME_WEB_SHARE").observe(this, Observer { share(it) })
        LiveEventBus.get<CommonBridgeImplementation.NavigateTo>("EVENT_NAME_WEB_STAR_MSG").observe(this, Observer { navigateTo(it) })
    }

    /** The page's share: its title and link, to the app the user picks. */
    private fun share(event: EventWebShare) {
        // Null parts are dropped: title T, no desc and link L give the two lines T and L.
        val text = listOfNotNull(event.share.title, event.share.desc, event.share.link).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, event.share.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, event.share.title))
    }

    /** The page's "send a message" to a user: the chat with that user. */
    private fun navigateTo(to: CommonBridgeImplementation.NavigateTo) {
        // Opens the chat with the user whose id the page passed in params.
        startActivity(MessagesAct.createIntent(this, to.params.id, MessagesAct.MessageFrom.FROM_OTHER, null, false, null))
    }

    override fun onBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (::jsBridge.isInitialized) jsBridge.release()
        super.onDestroy()
    }

    override fun pageId(): String = "p_webview"
}
