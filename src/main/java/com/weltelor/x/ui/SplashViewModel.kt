/*
 * Decides whether the splash screen shows, and where the app goes after it. Rx work runs on IO and
 * its results come back to the main thread through ioMainTransformer. checkSplash posts a (show,
 * info) pair to splashLiveData based on login state, the cached active splash, or a network load
 * limited to 3 seconds. navigateNext then routes once to the welcome, ID-card or scheme-resolved
 * screen, and startAndFinish closes the splash. readChannelFromClipboard fills in a channel from
 * clipboard text only when the app config has none.
 */
package com.weltelor.x.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.config.data.SplashInfo
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.user.info.introduce.IntroduceConfig
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.scheme.SchemeHelper
import com.weltelor.app.utils.ClipboardHelper
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.foxstatistics.Statistics
import io.reactivex.Observable
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class SplashViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * First is whether to show the splash, second is the config behind that decision; a false pair
     * may still carry a non-null info.
     */
    val splashLiveData = MutableLiveData<Pair<Boolean, SplashInfo?>>()

    @SuppressLint("CheckResult")
    fun checkSplash() {
        // Logged-out users never see the splash, so ConfigRepository is not consulted at all.
        if (!AccountRepository.checkLoginState()) {
            splashLiveData.value = Pair(false, null)
            return
        }
        val splashInfo = ConfigRepository.getInstance().getActiveSplashInfo()
        if (splashInfo != null) {
            splashLiveData.value = Pair(true, splashInfo)
            return
        }

        // Load the splash config with a 3 second limit, then show it only inside its time window
        ConfigRepository.getInstance().loadSplash().timeout(3, TimeUnit.SECONDS).compose(RxUtils.ioMainTransformer())
            .subscribe(
                { s ->
                    val newSplashInfo = s.splashInfo
                    if (newSplashInfo != null && newSplashInfo.open) {
                        val currentDate = HeaderInterceptor.currentDate
                        // Both bounds are strict: with start 10:00 and end 12:00, a current date
                        // of 11:00 shows it, while exactly 10:00 or 12:00 does not, and a missing
                        // bound never shows it.
                        if (newSplashInfo.startTime != null && currentDate.after(newSplashInfo.startTime) &&
                            newSplashInfo.endTime != null && currentDate.before(newSplashInfo.endTime)
                        ) {
                            splashLiveData.value = Pair(true, newSplashInfo)
                            return@subscribe
                        }
                    }
                    // Reached when the loaded splash is closed, absent or outside its window,
                    // still passing the loaded info; a timeout or load error instead takes the
                    // error handler and posts (false, null).
                    splashLiveData.value = Pair(false, s.splashInfo)
                },
                { t -> splashLiveData.value = Pair(false, null) }
            )
    }

    @SuppressLint("CheckResult")
    fun navigateNext(activity: Activity) {
        // Guards against a second navigation when several triggers call this; the flag is never
        // cleared, so each instance navigates at most once.
        if (started) return
        started = true
        if (AccountRepository.checkLoginState()) {
            // The local user is read off the main thread; a null user or missing info, like a read
            // error, falls back to WelcomeAct.
            Observable
                .fromCallable(Callable<User?> { UserRepository.getLocalUser(AccountRepository.getUserId()) })
                .compose(RxUtils.ioMainTransformer())
                .subscribe({ user ->
                    //加载用户资料完毕
                    if (user?.info == null) {
                        startAndFinish(activity, WelcomeAct.createIntent(activity))
                    } else {
                        if (UserUtils.needIdCardVerify(user)) {
                            val verifyIntent =
                                RegisterIdCardVerityAct.createIntent(BaseApplication.instance, false)
                            startAndFinish(activity, verifyIntent)
                        } else {
                            // Only the fully set-up path clears auto-enter before the scheme
                            // helper picks the destination.
                            IntroduceConfig.getInstance().setAutoEnter(false)
                            val intent = SchemeHelper.resolveIntent(activity)
                            startAndFinish(activity, intent)
                        }
                    }
                }, { t ->
                    startAndFinish(activity, WelcomeAct.createIntent(activity))
                })
        } else {
            startAndFinish(activity, WelcomeAct.createIntent(activity))
        }
    }

    fun startAndFinish(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
        activity.finish()
        // Called after finish so the fade pair applies to this switch away from the splash.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private var started = false

    fun readChannelFromClipboard() {
        val channelConfig = XApp.appConfig.channel
        // An already configured channel also skips the final save below.
        if (!channelConfig.isNullOrEmpty()) {
            return
        }

        try {
            val helper = ClipboardHelper.getInstance(BaseApplication.instance)
            val text = helper.clipText
            if (!text.isNullOrEmpty()) {
                // Expected decoded form is segments joined by "##", the first being
                // "qs_channel:<value>"; for example "qs_channel:abc##more" gives channel abc.
                // Invalid Base64 throws and is swallowed by the catch.
                val result = String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8)
                val trimmedResult = result.split("##")
                if (trimmedResult.isNotEmpty()) {
                    val header = trimmedResult[0].split(":")
                    // Exactly one colon is required, so a value that itself contains a colon is
                    // rejected.
                    if (header.size == 2 && header[0] == "qs_channel") {
                        val channel = header[1]
                        if (channel.isNotEmpty()) {
                            XApp.umengChannel = channel
                            Statistics.updateDefaultEnvironment(
                                "ch",
                                channel
                            )
                        }
                        // The whole decoded string is saved, even when the channel part is empty.
                        XApp.saveChannel(result)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Runs whether or not the clipboard held a valid channel, persisting whatever umengChannel
        // currently holds.
        XApp.saveUmengChannel(XApp.umengChannel)
    }

}
