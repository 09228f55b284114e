/*
 * Offers three actions on the help screen: logging out, sending a suggestion and reading the
 * agreement. Logout asks for confirmation and signs out on the server. It then clears local
 * account state and restarts the app at the welcome screen on a fresh task.
 */
package com.weltelor.x.setting.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.feedback.report.detail.ReportOrSuggestAct
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.animation.App

class BanndHelpAct:BaseActivity() {


    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, BanndHelpAct::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bannd_help)


        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<LinearLayout>(R.id.bannd_help_logout).setOnClickListener {
            DialogHelper.showLogoutDialog(this){
                // The progress dialog appears on subscription, and both the success and error
                // branches hide it. Local logout happens only after the remote call succeeds, so
                // on failure the account stays signed in locally.
                AccountRepository.logoutRemote(6,2).doOnSubscribe {
                    showProgressDialog()
                }.subscribe({

                    AccountRepository.logout()
                    hideProgressDialog()
                    DialogHelper.showLogoutSuccessDialog(this){
                        val intent = WelcomeAct.createIntent(App.me, isLogout = true)
                        // CLEAR_TASK with NEW_TASK drops every existing activity, so back cannot
                        // return to screens of the signed-out account.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)

                    }

                },{

                    hideProgressDialog()
                    ErrorHandler2.handleDefault(it)

                })
            }
        }

        findViewById<LinearLayout>(R.id.bannd_help_help).setOnClickListener {
            // isReport = false opens the form in suggestion mode.
            startActivity(ReportOrSuggestAct.createIntent(this, isReport = false, subType = 5))
        }

        findViewById<LinearLayout>(R.id.bannd_help_check).setOnClickListener {
            startActivity(WebAct.createAgreementIntent(this))
        }


    }

    override fun pageId(): String = "p_safe_view"

}
