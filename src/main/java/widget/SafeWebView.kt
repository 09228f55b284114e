/*
 * A WebView that applies a fixed set of settings in its init block, whichever constructor is used.
 * Both shouldOverrideUrlLoading overloads go to the single open hook shouldOverrideUrl, which
 * subclasses override to take over navigation. On destroy it first nulls a static field of
 * android.webkit.BrowserFrame by reflection, then calls the base destroy. Lookup or access
 * failures are reported to BaseApplication.instance instead of being thrown.
 */
package widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.Fu
import java.io.File

open class SafeWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    init {
        initSettings()
    }

    private fun initSettings() {
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // LOAD_NO_CACHE makes page loads go to the network instead of the HTTP cache. The app
        // cache enabled next is configured separately.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        val cacheFile: File = Fu.folderCache("web_cache")
        // The app cache is stored under the path of the File returned by Fu.folderCache.
        settings.setAppCachePath(cacheFile.path)

        settings.loadsImagesAutomatically = true
        settings.blockNetworkImage = false
        settings.blockNetworkLoads = false
        settings.loadWithOverviewMode = false
        settings.allowFileAccess = true
        settings.mediaPlaybackRequiresUserGesture = false

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        setHorizontalScrollBarEnabled(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        settings.useWideViewPort = true
        settings.defaultTextEncodingName = "utf-8"
        setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The `!!` throws if the WebView passes a null view or url.
                return shouldOverrideUrl(view!!, url!!)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null" here, because Kotlin's toString on a null
                // receiver returns "null".
                val url = request?.url.toString()
                return shouldOverrideUrl(view!!, url)
            }
        })
    }

    /**
     * Returning false lets the WebView load each URL itself. Subclasses return true for the URLs
     * they handle.
     */
    open fun shouldOverrideUrl(view: WebView, url: String): Boolean {
        return false
    }

    override fun destroy() {
        // The static callback is cleared before the base destroy runs.
        clearConfigCallback()
        super.destroy()
    }

    @SuppressLint("PrivateApi")
    private fun clearConfigCallback() {
        try {
            val sConfigCallback = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sConfigCallback")
            sConfigCallback.isAccessible = true
            // A null receiver targets the static field, so this sets the class-wide value to null.
            sConfigCallback[null] = null
        } catch (e: NoSuchFieldException) {
            BaseApplication.instance.reportError(e)
        } catch (e: ClassNotFoundException) {
            BaseApplication.instance.reportError(e)
        } catch (e: IllegalAccessException) {
            BaseApplication.instance.reportError(e)
        }
    }

}
