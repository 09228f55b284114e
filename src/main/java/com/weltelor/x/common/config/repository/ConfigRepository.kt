/*
 * Keeps the app's remote settings: it fetches the config and the splash/activity data through
 * ConfigApi, saves them in SavedConfig and SavedSplashActivity, and answers flag, limit and URL
 * queries from what is saved, with fixed fallbacks while nothing is saved. Most getters read the
 * store on every call, but isNotificationOpen and isCardShared keep the first value they see.
 * Server values only show once refreshConfig has succeeded, and the getActive methods only return
 * data after loadSplash or prefetchSplash has stored an activity.
 */
package com.weltelor.x.common.config.repository

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.app.XApp
import com.weltelor.x.common.config.api.ConfigApi
import com.weltelor.x.common.config.data.ActivityItem
import com.weltelor.x.common.config.data.AutoUpdate
import com.weltelor.x.common.config.data.Banner
import com.weltelor.x.common.config.data.SavedConfig
import com.weltelor.x.common.config.data.SavedSplashActivity
import com.weltelor.x.common.config.data.SplashInfo
import com.weltelor.x.dating.dao.TeamAccountDao
import com.weltelor.x.dating.data.TeamAccount
import com.weltelor.x.db.XDb
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable

class ConfigRepository private constructor() {

    companion object {
        const val TAG = "ConfigRepository"

        //My生活每日限额次数
        const val MY_LIFE_LIMIT_CARDS = 5

        //付费用户每日限额次数
        const val P_VIP_LIMIT_CARDS = 20

        //普通用户限额次数
        const val BASE_LIMIT_CARDS = 20

        /**
         * SingletonHolder is initialised on its first access, and JVM class initialisation runs
         * once, so every caller gets the same instance.
         */
        fun getInstance() = SingletonHolder.repository
    }

    private object SingletonHolder {
        @JvmField
        val repository = ConfigRepository()
    }

    private val configApi = ConfigApi.api
    private val configStore = SavedConfig()

    private val activityStore = SavedSplashActivity()

    /**
     * Fixed on first read: if that read comes before refreshConfig has saved a config, it stays
     * false for the rest of the process.
     */
    val isNotificationOpen: Boolean by lazy {
        getInstance().getConfig()?.notification?.canSeeNotification ?: false
    }

    /**
     * The notification switch of the config saved now, so unlike [isNotificationOpen] it follows
     * refreshConfig. False while no config is saved.
     */
    val isNotificationOpen2: Boolean
        get() = getConfig()?.notification?.canSeeNotification ?: false

    fun getConfig() = configStore.get()

    /**
     * With no saved config this is 24*60*2 = 2880 minutes, which is two days.
     */
    fun getMatchExMinutes() = configStore.get()?.matchExMinutes ?: 24 * 60 * 2

    /**
     * The error callback is empty, so a failed fetch is dropped and the previously saved config
     * stays in use.
     */
    @SuppressLint("CheckResult")
    fun refreshConfig() {
        configApi.fetchConfigs()
            .subscribe({ config ->
                configStore.set(config)
                // The config's autoUpdate value is posted on "UPDATE_APP" 2000 ms after the config
                // is saved.
                LiveEventBus.get<AutoUpdate?>("UPDATE_APP").postDelay(config.autoUpdate, 2000)

                config.teamAccounts?.let {
                    createTeamAccountDao().insertTeamAccounts(it)

                    // This reads back every team account in the database, not only the ones just
                    // inserted, and upserts a conversation for each.
                    createTeamAccountDao().getAllTeamAccounts().forEach {
                        MessagesRepository.getInstance().upsertConversation(it.id)
                    }
                }
            }, {})
    }

    /**
     * The observable is cold: nothing is saved or preloaded until someone subscribes. The image is
     * preloaded only when the splash is open and has a background URL.
     */
    fun loadSplash() = configApi.fetchSplash()
        .doOnNext {
            activityStore.set(it)

            it.splashInfo?.let { splashInfo ->
                if (splashInfo.open && splashInfo.backgroundURL != null) {
                    XApp.getInstance().preloadImage(splashInfo.backgroundURL!!)
                }
            }
        }

    /**
     * Emissions are discarded and errors are swallowed, so this only fills the activity store as a
     * side effect.
     */
    fun prefetchSplash() {
        loadSplash()
            .ignoreElements()
            .onErrorComplete()
            .subscribe()
    }

    /**
     * With a saved config, the images are emitted at once on the calling thread. Otherwise they
     * are fetched, and the fetched config is not saved. The io/main transformer applies only to
     * the fetch branch.
     */
    fun getBackgroundImages() = getConfig()?.let { Observable.just(it.backgroundImages) }
        ?: configApi.fetchConfigs().map { it.backgroundImages }
            .compose(RxUtils.ioMainTransformer())

    fun getDatingConfig() = getConfig()?.dating

    fun getRecommendConfig() = getConfig()?.recommend

    fun getTeamAccountLive(id: Long): LiveData<TeamAccount> {
        return createTeamAccountDao().getTeamAccountById(id)
    }


    private fun createTeamAccountDao(): TeamAccountDao {
        return XDb.getDatabase(BaseApplication.me).getTeamAccountDao()
    }

    fun getMyLifeLimitCards() = getInstance().getConfig()?.recommendMyLifeLimitCardsNum
        ?: MY_LIFE_LIMIT_CARDS

    fun getPVipLimitCards() = getInstance().getConfig()?.recommendPVipLimitCardsNum
        ?: P_VIP_LIMIT_CARDS

    fun getBaseLimitCards() = getInstance().getConfig()?.recommendBaseLimitCardsNum
        ?: BASE_LIMIT_CARDS

    fun isVerificationEnabled() =
        getInstance().getConfig()?.popups?.verification?.android?.enable ?: false

    /**
     * Int.MAX_VALUE is used when the value is missing.
     */
    fun getVerificationNumber() =
        getInstance().getConfig()?.popups?.verification?.android?.number ?: Int.MAX_VALUE

    /**
     * 获取白名单中的城市列表
     */
    fun getCityWhiteList(): List<String>? =
        getInstance().getConfig()?.popups?.matchMaker?.cityWhiteList

    fun getFaceCheck(key: String) = getInstance().getConfig()?.faceIDFailReasons?.get(key)

    /**
     * 是否可以查看群组
     */
    fun canSeeGroup() = getInstance().getConfig()?.group?.isCanSeeGroup ?: false


    /**
     * Returns a splash only if it is open, both times are set, and server time lies strictly
     * between them; a time exactly equal to startTime gives null.
     */
    fun getActiveSplashInfo(): SplashInfo? {
        val activity = activityStore.get() ?: return null
        val splashInfo = activity.splashInfo ?: return null
        if (!splashInfo.open) return null

        val now = HeaderInterceptor.getServerTime()

        if (splashInfo.startTime == null || splashInfo.endTime == null) return null
        if (!now.after(splashInfo.startTime) || !now.before(splashInfo.endTime)) return null

        return splashInfo
    }

    fun getActiveBanners(): List<Banner>? {
        val activity = activityStore.get() ?: return null
        val bannerInfo = activity.bannerInfo ?: return null
        if (!bannerInfo.open) return null

        return bannerInfo.list
    }

    fun getActiveActivityItem(): ActivityItem? {
        val activity = activityStore.get() ?: return null

        return activity.activityItem
    }

    fun isCityRecEnabled(): Boolean = getConfig()?.cityRec ?: false

    /**
     * Null until the first isCardShared call, which fixes it to the saved flag, or to true if no
     * config is saved; later refreshes do not change it.
     */
    private var cardSharedCache: Boolean? = null

    fun isCardShared(): Boolean {
        if (cardSharedCache == null) {
            cardSharedCache = getConfig()?.cardShared ?: true
        }

        return cardSharedCache!!
    }

    /**
     * flower_00 counts only when flower_01 is also true.
     */
    fun isFlower00Enabled(): Boolean = isFlower01Enabled()
            && getConfig()?.flowerConfig?.flower_00 == true

    fun isFlower01Enabled(): Boolean {
        return getConfig()?.flowerConfig?.flower_01 == true
    }

    /**
     * Stays false unless the experiments contain "seeCoinExperiment" and its value converts to
     * true.
     */
    fun isSeeCoinExperimentEnabled(): Boolean {
        var seeCoinExperiment = false

        getConfig()?.experiments?.let {
            for ((key, value) in it) {
                if (key == "seeCoinExperiment") {
                    seeCoinExperiment = value.toBoolean()
                }
            }
        }
        return seeCoinExperiment
    }


    /**
     * 是否开启考试
     */
    fun isExamOpen(): Boolean {
        return getInstance().getConfig()?.examConfig?.open ?: false
    }

    /**
     * 考试地址
     */
    fun getExamUrl(): String {
        // Returns an empty string when no URL is configured.
        return getInstance().getConfig()?.examConfig?.url ?: ""
    }

    /**
     * Returns the raw fetch, with no scheduler applied and nothing saved.
     */
    fun getOperationsDialog() = configApi.fetchPopUpWindows()

    /** The notification switch of the saved config is off: the group notifications are hidden. */
    fun isGroupNotifyHidden(): Boolean = !isNotificationOpen2
}
