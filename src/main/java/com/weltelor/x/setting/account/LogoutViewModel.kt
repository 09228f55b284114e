package com.weltelor.x.setting.account

import android.annotation.SuppressLint
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository

/**
 * Account deletion by reason: a tapped reason (0 to 5, in the order of the screen's rows) is
 * confirmed, sent to the server with the account's deletion, and the session ends on the landing
 * page.
 */
class LogoutViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    @SuppressLint("CheckResult")
    fun onReasonClick(activity: BaseActivity, reason: Int) {
        DialogHelper.showLogoutDialog(activity) {
            AccountRepository.logoutRemote(reason, 0)
                .doOnSubscribe { showLoading() }
                .subscribe({
                    hideLoading()
                    AccountRepository.logout()
                    DialogHelper.showLogoutSuccessDialog(activity) {
                        startActivityAndFinishSelf(WelcomeAct.createIntent(activity, isLogout = true), true)
                    }
                }, {
                    hideLoading()
                    ErrorHandler2.handleDefault(it)
                })
        }
    }
}
