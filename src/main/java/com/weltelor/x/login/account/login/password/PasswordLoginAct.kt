/*
 * Password login screen: the user types a password, and the Next button turns on once it has six
 * characters. A click hands the text to the shared AuthViewModel. The phone number goes from
 * createIntent's extra into the view model on first access. Results come back only through two
 * LiveData observers, which open the reset-password flow or report errors.
 */
package com.weltelor.x.login.account.login.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.login.account.forget.verify.ForgetPassAuthAct
import com.weltelor.x.login.account.login.authcode.verity.AuthCodeLoginAct
import com.weltelor.x.ui.ToastUtil
import widget.VButton

class PasswordLoginAct : BaseActivity() {

    /**
     * Created on first use, which is observeViewModel during onCreate; the phone number is copied
     * from the launch intent at that moment.
     */
    private val viewModel: AuthViewModel by lazy {
        getViewModel(AuthViewModel::class.java).apply {
            phoneNumber =  intent.getStringExtra(EXTRA_PHONE_NUMBER)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_password_login)
        initViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        // The emitted value is ignored: any emission opens ForgetPassAuthAct with the view model's
        // current countryCode and phoneNumber.
        viewModel.verityNumberStatusLiveData.observe(this, Observer {
            startActivity(
                ForgetPassAuthAct.createIntent(
                    this,
                    viewModel.countryCode,
                    viewModel.phoneNumber
                )
            )
        })

        viewModel.errorLiveData.observe(this, Observer {
            // Code -13006 gets a dialog with two callbacks: one calls viewModel.verify() again and
            // the other finishes this screen. Any other code falls to a short toast.
            if (it.first == -13006) {
                DialogHelper.showRevokeCancelDialog(this, { viewModel.verify() }, {
                    finish()
                })
            } else{
                // A null message is shown as an empty toast rather than skipped.
                ToastUtil.showShortToast(it.second ?: "")
            }
        })
    }

    // Back is disabled on this screen.
    override fun onBackPressed() {    }

    private fun initViews() {
        findViewById<EditText>(R.id.passwordLoginEdt).requestFocus()
        findViewById<EditText>(R.id.passwordLoginEdt).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check runs after every edit. For example, "12345" leaves Next disabled and
                // "123456" enables it. Deleting back below six disables it again.
                findViewById<VButton>(R.id.phoneLoginNext).isEnabled = s.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })



        findViewById<VButton>(R.id.phoneLoginNext).setOnClickListener {
            val edt= findViewById<EditText>(R.id.passwordLoginEdt)
            viewModel.loginWithPassword(edt.text.toString())
        }

        findViewById<TextView>(R.id.forgetPassword).setOnClickListener {
          // This call does not navigate by itself; the reset screen opens only when
          // verityNumberStatusLiveData emits.
          viewModel.sendSetPasswordSms(viewModel.phoneNumber)
        }

        findViewById<TextView>(R.id.authCodeLogin).setOnClickListener {
            ToastUtil.showShortToast("上一个验证码未使用")
            // The phone number is read from the intent extra again, not from the view model.
            // finish() then removes this screen, since back is ignored here.
            startActivity(AuthCodeLoginAct.createIntent(this,"FROM_PASSWORD_BACK", "86", intent.getStringExtra(
                EXTRA_PHONE_NUMBER)))
            finish()
        }
    }

    override fun pageId(): String {
        return "p_landingpage_password_view"
    }

    companion object PasswordLoginLauncher {
        const val EXTRA_PHONE_NUMBER = "AUTH_CODE_LOGIN_EXTRA_PHONE_NUMBER"

        /**
         * The phone is stored under EXTRA_PHONE_NUMBER, the key that the viewModel initializer and
         * the auth-code click read back.
         */
        fun createIntent(context: Context, phone: String): Intent {
            return Intent(context, PasswordLoginAct::class.java)
                .also {
                    it.putExtra(EXTRA_PHONE_NUMBER, phone)
                }
        }
    }
}
