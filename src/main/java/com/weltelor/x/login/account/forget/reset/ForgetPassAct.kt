/*
 * Lets the user type a new password twice after a verification code has been accepted, then either
 * closes the page or logs in with that password. onCreate sets up two view models first:
 * AuthViewModel receives the auth code and the optional phone number from the launching intent,
 * and ResetPasswordViewModel receives the current login state. Watchers on both password fields
 * show a length warning and toggle the Next button. Next submits the password through
 * AuthViewModel only when both entries match.
 */
package com.weltelor.x.login.account.forget.reset

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.ui.ToastUtil
import widget.VButton

class ForgetPassAct : BaseActivity() {
    private lateinit var authViewModel: AuthViewModel
    private lateinit var viewModel: ResetPasswordViewModel

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // This runs before initViews and observeViewModel because both read the lateinit view
        // models it assigns.
        initViewModels()
        initViews()
        observeViewModel()
    }

    private fun initViewModels() {
        authViewModel = getViewModel(AuthViewModel::class.java)
        // getStringExtra returns null when a key is absent; createIntent leaves out the phone
        // number extra when it has none.
        authViewModel.authCode = intent.getStringExtra(EXTRA_AUTH_CODE)
        authViewModel.phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)

        viewModel = getViewModel(ResetPasswordViewModel::class.java)
        // This value decides the branch in the observer below: finish when logged in, log in with
        // the new password otherwise.
        viewModel.isLoggedIn = AccountRepository.checkLoginState()
    }

    private fun observeViewModel() {
        // When isLoggedIn is true, any emission just closes the page. Otherwise the emitted
        // string is handed to loginWithPassword.
        authViewModel.getPasswordSetLiveData().observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
                if (viewModel.isLoggedIn) {
                    finish()
                } else {
                    authViewModel.loginWithPassword(it)
                }
            }
        })
    }

    private fun initViews() {
        findViewById<EditText>(R.id.resetPasswordOneEdit).requestFocus() //输入密码
        findViewById<EditText>(R.id.resetPasswordOneEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each keystroke passes the current text on, so the length warning appears
                // whenever the text is exactly maxLength long.
                viewModel.validateInput(s?.toString())
                updateNextEnabled()
            }
        })
        findViewById<EditText>(R.id.resetPasswordTwoEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.validateInput(s?.toString())
                updateNextEnabled()
            }
        })
        findViewById<VButton>(R.id.resetPasswordNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both fields are read at click time, so the comparison uses their latest text.
                val password: String = findViewById<EditText>(R.id.resetPasswordOneEdit).getText().toString()
                val confirmPassword: String = findViewById<EditText>(R.id.resetPasswordTwoEdit).getText().toString()
                if (password == confirmPassword) {
                    // On a mismatch no request is sent; only the toast is shown.
                    authViewModel.submitPasswordReset(password)
                } else {
                    ToastUtil.showShortToast("两次密码不相同")
                }
            }
        })
    }

    /**
     * The button is enabled only when both fields hold at least 6 characters. For example, "abcde"
     * and "abcdef" leave it disabled, and "abcdef" in both fields enables it.
     */
    private fun updateNextEnabled() {
        val password: String = findViewById<EditText>(R.id.resetPasswordTwoEdit).getText().toString()
        val confirmPassword: String = findViewById<EditText>(R.id.resetPasswordOneEdit).getText().toString()
        findViewById<VButton>(R.id.resetPasswordNext).setEnabled(password.length >= 6 && confirmPassword.length >= 6)
    }

    // 重置密码页不响应返回键
    override fun onBackPressed() {
    }

    companion object {
        const val EXTRA_AUTH_CODE = "AUTH_CODE"
        /**
         * This is the same key string as ForgetPassAuthAct.EXTRA_PHONE_NUMBER.
         */
        const val EXTRA_PHONE_NUMBER = "AUTH_CODE_LOGIN_EXTRA_PHONE_NUMBER"

        fun createIntent(context: Context, authCode: String, phoneNumber: String?): Intent {
            val intent = Intent(context, ForgetPassAct::class.java)
            intent.putExtra(EXTRA_AUTH_CODE, authCode)
            // A null phone number is not put in the intent, so the extra is simply absent.
            phoneNumber?.let {
                intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            }

            return intent
        }
    }
}
