package com.weltelor.x.app

import android.net.Uri
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.soloader.SoLoader
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.cache.HttpProxyServer
import com.garvolia.common.android.cache.ProxyConfig
import com.garvolia.common.android.j.prefs.StringPreference
import com.garvolia.foxstatistics.Statistics
import com.garvolia.foxstatistics.env.BaseEnvironment
import com.garvolia.foxstatistics.upload.UploadConfig
import com.mm.rifle.Rifle
import com.weltelor.abtest.ABTest
import com.weltelor.abtest.model.ABScope
import com.weltelor.app.abtest.AbUserProfile
import com.weltelor.oneid.OneIdConfig
import com.weltelor.oneid.OneIdSigner
import com.weltelor.oneid.OneIdStorage
import com.weltelor.x.db.XDb
import com.weltelor.x.db.user.User
import com.weltelor.x.longlink.LongLinkHelper
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.network.CommonHeaderProvider
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.push.PushHelper
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.track.OneIdManager

/**
 * The app's Application: it sets up what the start needs (the server environment, the request
 * headers, Fresco's image pipeline, statistics with the install channel and the signed-in user, the A/B
 * client, the database, push and the activity tracker), keeps the install channel, and holds the image loader and the audio cache proxy the screens use.
 */
open class XApp : BaseApplication() {

    private val proxyServer: HttpProxyServer by lazy {
        HttpProxyServer(ProxyConfig.Builder(this).build()).also { it.start() }
    }

    override fun onCreate() {
        super.onCreate()
        EnvironmentConfig.setEnvironmentType(BUILD_MODE)
        HeaderInterceptor.replaceInfo(CommonHeaderProvider())
        umengChannel = appConfig.umengChannel ?: ""
        initImagePipeline()
        Statistics.init(this, APP_NAME, BUILD_MODE, false, umengChannel, BUILD_ID)
        updateStatisticsUser(null) // a start logged in: the stored user's id
        UploadConfig.setServerUrl(EnvironmentConfig.getCoreUrl() + "/upload")
        Rifle.init(this, APP_NAME, false)
        OneIdConfig.init(this, false)
        ABTest.init(this, AbUserProfile.APP_ID, AbUserProfile)
        OneIdManager.onOneIdReceived(OneIdStorage.getOneId().takeUnless { it.isNullOrEmpty() }
            ?: OneIdSigner.generateId().also { OneIdStorage.setOneId(it) })
        XDb.getDatabase(this)
        PushHelper.initPush(this)
        registerActivityLifecycleCallbacks(AppEventBus)
    }

    /**
     * A user logged in (or MainAct opened on a logged-in start): keep the signed-in user's data live, fetch
     * the user's A/B groups and (re)start the long link for this user.
     */
    override fun onAppForeground() {
        super.onAppForeground()
        UserRepository.stopObservingCurrentUser()
        UserRepository.observeCurrentUser()
        UploadConfig.setServerUrl(EnvironmentConfig.getCoreUrl() + "/upload")
        AbUserProfile.fetchUserGroups()
        LongLinkHelper.close()
        AndroidUtils.runInBackground(Runnable { LongLinkHelper.start() })
    }

    /**
     * A login finished: statistics carry the user from now on, and a user without a profile (whose
     * login ran no onAppForeground) gets the user's A/B groups, which the registration's experiments read.
     */
    fun onLoggedIn(user: User) {
        updateStatisticsUser(user)
        if (!isAppForeground) AbUserProfile.fetchUserGroups()
    }

    /** The user logged out (from any thread): stop what ran for the signed-in user, forget the user's A/B groups. */
    override fun onAppBackground() {
        super.onAppBackground()
        MaskGroupChatAct.leaveRoom(this)
        LongLinkHelper.close()
        AndroidUtils.runOnMainThread(Runnable { UserRepository.stopObservingCurrentUser() })
        ABTest.clearCache(ABScope.USER_AB)
        updateStatisticsUser(null)
    }

    /** Statistics' environment: the signed-in user's id (empty when no one is) and [user]'s number. */
    private fun updateStatisticsUser(user: User?) {
        val id = AccountRepository.getUserId().takeUnless { it == AccountRepository.NO_USER_ID }?.toString() ?: ""
        Statistics.updateUserEnvironment(object : BaseEnvironment() {
            override fun getAppName() = APP_NAME
            override fun getCh() = umengChannel
            override fun getBuildMode() = BUILD_MODE
            override fun getBuildId() = BUILD_ID
            override fun getIntl() = false
            override fun getLoginType(): Any? = null
            override fun getTelephoneNum() = user?.account?.mobile ?: ""
            override fun getUserId() = id
        })
    }

    private fun initImagePipeline() {
        if (Fresco.hasBeenInitialized()) return
        try {
            Fresco.initialize(this)
        } catch (e: Throwable) {
            // No native image libraries here (a JVM run): decode in Java instead.
            SoLoader.setInTestMode()
            Fresco.initialize(this)
        }
    }

    fun preloadImage(url: String) {
        imageLoader.prefetch(url)
    }

    /** The channel the app was installed from, as saved from the clipboard or the package. */
    class AppConfig {
        private val channelPref = StringPreference("app_channel", null)
        private val umengChannelPref = StringPreference("umeng_channel", null)

        var channel: String?
            get() = channelPref.get()
            set(value) = channelPref.set(value)

        var umengChannel: String?
            get() = umengChannelPref.get()
            set(value) = umengChannelPref.set(value)
    }

    /**
     * Shows images in Fresco drawee views, and fetches images into Fresco's disk cache ahead of
     * their display. Does nothing until Fresco has been initialised.
     */
    object ImageLoader {
        /** Shows the image at [url] (a null url clears the view). */
        fun load(view: SimpleDraweeView?, url: String?) {
            if (view == null) return
            view.setImageURI(if (url.isNullOrEmpty()) null else Uri.parse(url), null)
        }

        /** Shows the drawable resource [resId]. */
        fun load(view: SimpleDraweeView?, resId: Int) {
            if (view == null) return
            view.setImageURI(UriUtil.getUriForResourceId(resId), null)
        }

        /** Shows the image at [url] blurred: [iterations] box-blur passes of [radius] pixels. */
        fun loadBlurred(view: SimpleDraweeView?, url: String?, iterations: Int, radius: Int) {
            if (view == null) return
            if (url.isNullOrEmpty()) {
                view.setImageURI(null as Uri?, null)
                return
            }
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, radius))
                .build()
            view.controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.controller)
                .setImageRequest(request)
                .build()
        }

        fun prefetch(url: String?) {
            if (url.isNullOrEmpty() || !Fresco.hasBeenInitialized()) return
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null)
        }
    }

    companion object {
        private const val APP_NAME = "weltelor"
        private const val BUILD_MODE = "debug"
        private const val BUILD_ID = "76"

        /** The channel the app was installed from (read from the clipboard or the package). */
        @JvmStatic
        var umengChannel: String = ""

        @JvmStatic
        val appConfig: AppConfig by lazy { AppConfig() }

        @JvmStatic
        val imageLoader: ImageLoader
            get() = ImageLoader

        @JvmStatic
        fun getInstance(): XApp = BaseApplication.instance as XApp

        /** Saves the channel text read from the clipboard. */
        @JvmStatic
        fun saveChannel(channel: String?) {
            appConfig.channel = channel
        }

        /** Saves the channel that statistics report. */
        @JvmStatic
        fun saveUmengChannel(channel: String?) {
            appConfig.umengChannel = channel
        }

        /** A local URL through the caching proxy, so audio that plays again comes from the cache. */
        @JvmStatic
        fun getProxyUrl(url: String?): String? {
            if (url.isNullOrEmpty()) return url
            return getInstance().proxyServer.getProxyUrl(url)
        }
    }
}
