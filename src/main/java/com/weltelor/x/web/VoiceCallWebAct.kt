/*
 * Shows a web page whose voice calls need the microphone granted at runtime. createIntent puts the
 * URL in the EXTRA_URL extra; onCreate reads it, finishes when it is missing, and otherwise
 * inflates the layout, attaches a JsBridge, installs the chrome client and loads the page. The
 * chrome client copies the page title to the activity, drives the progress bar, and turns a page's
 * audio-capture request into a RECORD_AUDIO runtime request whose result grants or denies it.
 */
package com.weltelor.x.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.app.web.jsbridge.JsBridge
import kotlinx.android.synthetic.main.web_act.*

/**
 *
 *  语音通话必须动态申请权限
 *
 */

class VoiceCallWebAct : BaseActivity() {

    var url: String? = null

    private lateinit var jsBridge: JsBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the extra is absent; finishing and returning here skips
        // layout and WebView setup.
        url = intent.getStringExtra(EXTRA_URL)
        if (url == null) {
            finish()
            return
        }

        setContentView(R.layout.web_act)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        initWebView()
    }

    private fun initWebView() {
        // The bridge is attached before loadUrl so the first page loaded can already reach it as
        // "nativeBridge".
        jsBridge = JsBridge(this, webView)
        webView.addJavascriptInterface(jsBridge, "nativeBridge")

        setUpChromeClient()

        webView.loadUrl(url)
    }

    private fun setUpChromeClient() {
        val chromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, titleString: String) {
                title = titleString
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is shown only strictly between 0 and 100: at 45 it is visible, and at 0
                // or 100 it is hidden.
                if (newProgress != 0 && newProgress != 100) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                } else {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                }
                // The animated setProgress(int, boolean) overload exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<ProgressBar>(R.id.progressbar).setProgress(newProgress, true)
                } else {
                    findViewById<ProgressBar>(R.id.progressbar).progress = newProgress
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // A null request or a null resources array returns without granting or denying.
                val resources = request?.resources ?: return
                for (i in resources.indices) {
                    // Only audio capture is answered, at its first match; a request with no audio
                    // resource is left unanswered, and any other resources are never granted.
                    if (resources[i] == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {

                        PermissionUtils.requestPermissions(this@VoiceCallWebAct, arrayOf(Manifest.permission.RECORD_AUDIO), object : PermissionUtils.PermissionResultListener {

                            override fun onPermissionResult(granted: Boolean) {

                                if (granted) {
                                    request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                                } else {
                                    request.deny()
                                }
                            }
                        }, false, false)
                        break
                    }
                }
            }
        }




        webView.setWebChromeClient(chromeClient)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate finishes before the bridge is made when the URL is missing.
        if (::jsBridge.isInitialized) jsBridge.release()

    }

    companion object IntentFactory {
        const val EXTRA_URL = "URL"

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, VoiceCallWebAct::class.java)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
