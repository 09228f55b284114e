/*
 * Sends the user to the banned or welcome screen from anywhere in the app. Activities start from
 * the application context, and the start is skipped when AppEventBus already reports that screen
 * as current.
 */
package com.weltelor.x.userstatus

import android.content.Intent
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.BaseApplication

object UserStatusNavigator {
    private val WELCOME_ACT_NAME = WelcomeAct::class.java.name
    /**
     * Compared against AppEventBus.currentActivity, so this must match BannedAct's fully qualified class
     * name.
     */
    private const val BANNED_ACT_NAME =
        "com.weltelor.x.userstatus.BannedAct"

    fun redirectToBanned() {
        if (AppEventBus.currentActivity != BANNED_ACT_NAME) {
            val intent = BannedAct.createIntent(BaseApplication.instance)
            // Required because the start comes from the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApplication.instance.startActivity(intent)
        }
    }

    fun redirectToWelcome() {
        // Logout happens even when WelcomeAct is already showing; CLEAR_TASK then drops the old
        // back stack.
        AccountRepository.logout()
        if (AppEventBus.currentActivity != WELCOME_ACT_NAME) {
            val intent = WelcomeAct.createIntent(BaseApplication.instance, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            BaseApplication.instance.startActivity(intent)
        }
    }

    fun showOldVersionToast() {
        ToastUtil.showLongToast("您当前的版本过低，请升级到最新版本！")
    }
}
