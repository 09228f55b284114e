/*
 * Runs the logged-out landing screen. Each button first logs a click event under this page's id,
 * then starts its screen. WeChat login goes out as a SendAuth request, and its result comes back
 * as bus events that this activity observes. A success event hands the WeChat code to
 * AuthViewModel. When that view model reports an account with no phone number, the phone-code
 * screen opens in its WeChat mode.
 */
package com.weltelor.x.login.account.login.oneclick

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.app.login.protocol.ProtocolAct
import com.weltelor.app.utils.EventWechatLoginFail
import com.weltelor.app.utils.EventWechatLoginSuccess
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.login.account.login.authcode.input.PhoneNumberLoginAct
import com.weltelor.x.login.account.login.password.PasswordLoginAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The landing page of a logged-out user: profile tags scroll behind the page ([BarrageView]), and
 * it leads to phone-code login (which also registers a new number), password login, WeChat login
 * (WeChat's answer comes back through WXEntryActivity's events) and the agreements.
 */
class WelcomeAct : BaseActivity() {

    /**
     * The two event names are the bus channels read in onCreate, so a sender has to post under
     * exactly these strings.
     */
    companion object {
        const val EXTRA_IS_LOGOUT = "extra_is_logout"
        const val USER_AGREEMENT_TITLE = "用户协议"
        const val PRIVACY_POLICY_TITLE = "隐私政策"
        const val EVENT_WECHAT_LOGIN_SUCCESS = "EVENT_NAME_WECHAT_LOGIN_SUCCESS"
        const val EVENT_WECHAT_LOGIN_FAIL = "EVENT_NAME_WECHAT_LOGIN_FAIL"

        /** After a logout ([isLogout]) the landing page replaces every screen of the task. */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, isLogout: Boolean = false): Intent {
            val intent = Intent(context, WelcomeAct::class.java)
            intent.putExtra(EXTRA_IS_LOGOUT, isLogout)
            // A non-Activity context has no task to join, so it always gets NEW_TASK together with
            // CLEAR_TASK. For example, an application context with isLogout false still clears the
            // task.
            if (isLogout || context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            return intent
        }

        @JvmStatic
        fun start(activity: Activity) {
            // The call passes no isLogout, so it is false, and since an Activity is given no flags
            // are added: the landing screen stacks on top of the caller.
            activity.startActivity(createIntent(activity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.welcome_act)
        // Phone login and register build the same intent; only the tracked event name tells them
        // apart.
        findViewById<View>(R.id.welcome_phone_login).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_phone_login")
            startActivity(PhoneNumberLoginAct.createIntent(this, ""))
        }
        findViewById<View>(R.id.welcome_register).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_register")
            startActivity(PhoneNumberLoginAct.createIntent(this, ""))
        }
        findViewById<View>(R.id.welcome_password_login).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_password_login")
            // The phone field is read when the button is tapped, so the text typed at that moment
            // is what PasswordLoginAct receives.
            startActivity(PasswordLoginAct.createIntent(this, findViewById<EditText>(R.id.welcome_phone_number).text.toString()))
        }
        // The view model is fetched once, before the listeners, so the WeChat success observer and
        // the no-phone observer share this one instance.
        val authVM = getViewModel(AuthViewModel::class.java)
        findViewById<View>(R.id.welcome_wechat_login).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_wechat_login")
            val req = SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "weltelor_login" }
            // When sendReq returns false the request could not be sent, and the not-installed
            // toast is shown instead.
            if (!WXAPIFactory.createWXAPI(this, null).sendReq(req)) ToastUtil.showShortToast(getString(R.string.WEIXIN_NOT_INSTALL))
        }
        LiveEventBus.get<EventWechatLoginSuccess>(EVENT_WECHAT_LOGIN_SUCCESS).observe(this, Observer {
            // The auth response's code is passed on, tagged as a WeChat login.
            authVM.loginWithThirdPartyCode(it.resp.code, AuthViewModel.THIRD_PARTY_WECHAT)
        })
        LiveEventBus.get<EventWechatLoginFail>(EVENT_WECHAT_LOGIN_FAIL).observe(this, Observer {
            // When the response has no error string, the generic network error text is shown.
            ToastUtil.showShortToast(it.resp.errStr ?: getString(R.string.net_error))
        })
        authVM.noPhoneLiveData.observe(this, Observer {
            // The emitted value is ignored. Any emission opens the phone-code screen with the
            // WeChat no-phone source.
            startActivity(PhoneNumberLoginAct.createIntent(this, PhoneNumberLoginAct.FROM_WECHAT_NO_PHONE_NUMBER))
        })
        findViewById<View>(R.id.welcome_user_agreement).setOnClickListener {
            // The title constant is the only argument that differs between the two agreement
            // links.
            startActivity(ProtocolAct.createIntent(this, USER_AGREEMENT_TITLE))
        }
        findViewById<View>(R.id.welcome_privacy_policy).setOnClickListener {
            startActivity(ProtocolAct.createIntent(this, PRIVACY_POLICY_TITLE))
        }
    }

    /**
     * Every click event sent above is logged under this page id.
     */
    override fun pageId(): String = "p_landingpage"
}
