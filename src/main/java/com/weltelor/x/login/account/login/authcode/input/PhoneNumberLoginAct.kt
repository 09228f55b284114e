/*
 * Runs a phone-number entry screen whose behaviour depends on the "FROM" extra set by
 * createIntent. onCreate wires the view model first, then sets the title and recovery link for the
 * flow and enables the next button by input length. Submitting hands the number to
 * PhoneNumberLoginViewModel, which asks AuthViewModel to send a code. When AuthViewModel's
 * verityNumberStatusLiveData emits, the screen opens AuthCodeLoginAct with the country code, the
 * number and a FROM value taken from the same flow. AuthViewModel messages appear as toasts, and
 * userLiveData refreshes the avatar.
 */
package com.weltelor.x.login.account.login.authcode.input

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.login.LoginConstants
import com.weltelor.x.login.account.login.authcode.verity.AuthCodeLoginAct
import com.weltelor.x.main.util.ActivityListProvider
import com.weltelor.x.setting.facecheckguide.FaceCheckGuideAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.view.AvatarView
import io.reactivex.functions.Action
import widget.VButton

/**
 * Phone-number entry screen for three flows: plain login, binding a number after a Weltelor or
 * WeChat login that had none, and changing the number. The "FROM" extra picks the title and where
 * the verification code screen is told the user came from.
 */
class PhoneNumberLoginAct : BaseActivity() {
    private lateinit var viewModel: PhoneNumberLoginViewModel

    /**
     * Values for the "FROM" extra; PhoneNumberLoginViewModel compares from against these, and some
     * of them are forwarded to AuthCodeLoginAct.
     */
    companion object {
        const val FROM_ALI_ONE_CLICK_LOGIN = "FROM_ALI_ONE_CLICK_LOGIN"
        const val FROM_WELTELOR_NO_PHONE_NUMBER = "FROM_WELTELOR_NO_PHONE_NUMBER"
        const val FROM_WECHAT_NO_PHONE_NUMBER = "FROM_WECHAT_NO_PHONE_NUMBER"

        const val FROM_MODIFY_PHONE_NUMBER_OUT_APP = "FROM_MODIFY_PHONE_NUMBER_OUT_APP"
        const val FROM_MODIFY_PHONE_NUMBER_IN_APP = "FROM_MODIFY_PHONE_NUMBER_IN_APP"

        /**
         * Stores from under the "FROM" key that setViewModel reads back; any value not matched by
         * the view model's checks takes the plain login path.
         */
        fun createIntent(context: Context, from: String): Intent {
            val intent = Intent(context, PhoneNumberLoginAct::class.java)
            intent.putExtra("FROM", from)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_phone)
        // Must run before initViews, which reads viewModel.from. The lateinit property would
        // throw if it had not been assigned yet.
        setViewModel()
        initViews()
        observeViewModel()
    }

    private fun setViewModel() {
        viewModel = getViewModel(PhoneNumberLoginViewModel::class.java)
        // getStringExtra gives null when the extra is absent; null matches none of the is* checks,
        // so the screen then behaves as plain login.
        viewModel.from = intent.getStringExtra("FROM")
        viewModel.authVM = getViewModel(AuthViewModel::class.java)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The second string marks the tappable part of the first; tapping it logs an event and
        // opens FaceCheckGuideAct in the out-of-app modify flow.
        findViewById<TextView>(R.id.phoneLoginModifyPhoneNumber).applyClickableSpan(
            "原手机号不再使用？找回账号", "找回账号", R.color.alone_idcard_verity
        ) {
            EventTracker.sendModuleClick(pageId(), "e_find_number_button")
            startActivity(FaceCheckGuideAct.createIntent(this, FROM_MODIFY_PHONE_NUMBER_OUT_APP))
        }

        when  {
            viewModel.isModifyingPhoneNumber() -> {
                findViewById<TextView>(R.id.loginTitleTv).setText("修改手机号")
                findViewById<TextView>(R.id.phoneLoginModifyPhoneNumber).visibility = View.GONE
            }
            viewModel.isWeltelorNoPhoneNumber() || viewModel.isWechatNoPhoneNumber() -> {
                findViewById<TextView>(R.id.loginTitleTv).setText("登录成功，请绑定手机号")
                findViewById<TextView>(R.id.loginSubtitleTv).visibility = View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.loginTitleTv).setText("手机号登录")
            }
        }

        // Focus the phone field and show the keyboard once the page has settled
        runDelayed(Action { findViewById<EditText>(R.id.phoneNumberEdt).requestFocus()
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(findViewById<EditText>(R.id.phoneNumberEdt), 0)
        }, 300L)
        findViewById<EditText>(R.id.phoneNumberEdt).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the field has text.
                val n = s.toString().length
                if (n > 0) {
                    findViewById<ImageView>(R.id.inputPhoneDelete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.inputPhoneDelete).visibility = View.GONE
                }
                // Next is enabled once the length reaches PHONE_NUMBER_LENGTH, and the click check
                // below rejects longer input, so only exactly that length is submitted. With a
                // length of 11, ten digits keep the button disabled, and twelve enable it but show
                // the error toast.
                findViewById<VButton>(R.id.phoneLoginNext).isEnabled = findViewById<EditText>(R.id.phoneNumberEdt).text.toString().length >= LoginConstants.PHONE_NUMBER_LENGTH
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<VButton>(R.id.phoneLoginNext).setOnClickListener {
            if (findViewById<EditText>(R.id.phoneNumberEdt).text.toString().length > LoginConstants.PHONE_NUMBER_LENGTH) {
                ToastUtil.showShortToast("手机号错误")
            } else {
                // The view model picks the change-number or bind-number code request from from.
                viewModel.submitPhoneNumber(findViewById<EditText>(R.id.phoneNumberEdt).text.toString())
            }
        }
        findViewById<ImageView>(R.id.inputPhoneDelete).setOnClickListener {
            // Clearing fires afterTextChanged, which hides this icon and disables next again.
            findViewById<EditText>(R.id.phoneNumberEdt).setText("")
            findViewById<EditText>(R.id.phoneNumberEdt).requestFocus()
        }
    }


    private fun observeViewModel() {
        // Each emission opens the code screen once; phoneNumber is force-unwrapped, so a status
        // with a null number throws NullPointerException.
        viewModel.authVM.verityNumberStatusLiveData.observe(this, Observer {
            when {
                viewModel.isWeltelorNoPhoneNumber() -> {
                    startActivity(AuthCodeLoginAct.createIntent(this, FROM_WELTELOR_NO_PHONE_NUMBER, it.countryCode, it.phoneNumber!!))
                }
                viewModel.isWechatNoPhoneNumber() ->
                    startActivity(AuthCodeLoginAct.createIntent(this, FROM_WECHAT_NO_PHONE_NUMBER, it.countryCode, it.phoneNumber!!))
                // from is non-null here because a modify constant matched; passing it unchanged
                // lets the in-app or out-of-app value reach AuthCodeLoginAct.
                viewModel.isModifyingPhoneNumber() ->
                    startActivity(AuthCodeLoginAct.createIntent(this, viewModel.from!!, it.countryCode, it.phoneNumber!!))
                else -> {
                    // Plain login and the one-click constant both land here with a literal FROM
                    // value that the companion does not declare.
                    startActivity(AuthCodeLoginAct.createIntent(this, "FROM_PHONE_NUMBER_LOGIN", it.countryCode, it.phoneNumber!!))
                }
            }
        })
        viewModel.authVM.messageLiveData.observe(this, Observer {
            ToastUtil.showShortToast(it)
        })

        viewModel.userLiveData.observe(this, Observer {
            // userLiveData is filled by the view model's linkUser after its link and user fetch.
            findViewById<AvatarView>(R.id.activity_input_phone_avatar).bindAvatar(UserUtils.avatarUrl(it))
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is sent after super.onBackPressed, which normally finishes the activity;
        // finishing does not stop the rest of this method from running.
        EventTracker.sendModuleClick(pageId(), "e_register_backkey")
    }

    override fun pageId(): String = "p_landingpage_view"

    /**
     * Shows the ActivityListProvider list on long press and returns true to consume the event.
     */
    private class LongClickListener(private val act: PhoneNumberLoginAct) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            act.showList(ActivityListProvider.provideList(act))
            return true
        }
    }
}
