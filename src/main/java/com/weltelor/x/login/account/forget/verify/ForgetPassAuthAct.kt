/*
 * Verifies an SMS code for the forgotten-password flow and hands the accepted code to the reset
 * page. onCreate reads the country code and phone number into AuthViewModel, then wires the views,
 * subscribes to its LiveData, and starts the resend countdown. Entering a full code submits it.
 * The observers keep the resend button in step with the countdown, restart the countdown when a
 * send status arrives, and clear the code input on errors. A password emission opens ForgetPassAct
 * with that value and closes this page.
 */
package com.weltelor.x.login.account.forget.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.login.account.forget.reset.ForgetPassAct
import com.weltelor.x.login.account.login.authcode.verity.ui.AuthCodeInput

class ForgetPassAuthAct : BaseActivity() {
    lateinit var viewModel: AuthViewModel

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_verity)
        // This must run first because it assigns the lateinit viewModel and the phone number that
        // initViews reads.
        initViewModel()
        initViews()
        observeViewModel()
        // The countdown starts as soon as the page opens; later restarts come from the
        // verityNumberStatusLiveData observer.
        startCountdown()
    }

    fun initViewModel() {
        viewModel = getViewModel(AuthViewModel::class.java)
        viewModel.countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)
        viewModel.phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val phoneNumber = viewModel.phoneNumber
        // With no phone number, a generic prompt and title are shown and the phone field is
        // hidden.
        if (phoneNumber == null) {
            findViewById<TextView>(R.id.forgetVerity).setText(R.string.auth_phone_code)
            findViewById<TextView>(R.id.forgetVerityTitle).setText(R.string.auth_code_sended)
            findViewById<TextView>(R.id.forgetVerityPhone).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.forgetVerityPhone).setText(phoneNumber)
        }
        findViewById<AuthCodeInput>(R.id.forgetVerityCode).setOnCompleteListener(object : AuthCodeInput.OnCompleteListener {
            override fun onComplete(authCode: String) {
                // Fires once the AuthCodeInput reports a complete code. The resulting errors or
                // success reach this page through the observers below.
                viewModel.submitSetPasswordCode(authCode)
            }
        })
        findViewById<TextView>(R.id.forgetVerityCodeDown).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Resends using the number stored on the view model, which may be null.
                viewModel.sendSetPasswordSms(viewModel.phoneNumber)
            }
        })
    }

    private fun observeViewModel() {
        viewModel.countdownLiveData.observe(this, object : Observer<Long> {
            override fun onChanged(it: Long?) {
                // -1 marks the end of the countdown and re-enables the retry button. Any other
                // value, for example 42, disables the button and is formatted into the countdown
                // text.
                if (it == -1L) {
                    findViewById<TextView>(R.id.forgetVerityCodeDown).setEnabled(true)
                    findViewById<TextView>(R.id.forgetVerityCodeDown).setText(resources.getString(R.string.verity_code_retry))
                } else {
                    findViewById<TextView>(R.id.forgetVerityCodeDown).setEnabled(false)
                    findViewById<TextView>(R.id.forgetVerityCodeDown).setText(resources.getString(R.string.verity_code_count_down, it))
                }
            }
        })
        viewModel.verityNumberStatusLiveData.observe(this, object : Observer<AuthViewModel.VerityNumberStatus> {
            override fun onChanged(it: AuthViewModel.VerityNumberStatus) {
                // Any status value restarts the countdown; the value itself is not inspected.
                viewModel.startResendCountdown()
            }
        })
        viewModel.errorLiveData.observe(this, object : Observer<Pair<Int, String>> {
            override fun onChanged(it: Pair<Int, String>) {
                // Clearing the input lets the user type a new code after a failed attempt.
                findViewById<AuthCodeInput>(R.id.forgetVerityCode).clear()
            }
        })
        viewModel.passwordFailLiveData.observe(this, object : Observer<Unit> {
            override fun onChanged(it: Unit) {
                findViewById<AuthCodeInput>(R.id.forgetVerityCode).clear()
            }
        })
        viewModel.passwordLiveData.observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
                // The emitted string is passed on as the auth code. finish takes this page out of
                // the back stack, so back on the reset page does not return here.
                startActivity(ForgetPassAct.createIntent(this@ForgetPassAuthAct, it, viewModel.phoneNumber))
                finish()
            }
        })
    }

    private fun startCountdown() {
        viewModel.startResendCountdown()
    }

    companion object {
        const val EXTRA_COUNTRY_CODE = "AUTH_CODE_LOGIN_EXTRA_COUNTRY_CODE"
        /**
         * This is the same key string as ForgetPassAct.EXTRA_PHONE_NUMBER.
         */
        const val EXTRA_PHONE_NUMBER = "AUTH_CODE_LOGIN_EXTRA_PHONE_NUMBER"

        /**
         * The phone number is put even when it is null, so getStringExtra on the receiving side
         * returns null.
         */
        fun createIntent(context: Context, countyCode: String, phoneNumber: String?): Intent {
            val intent = Intent(context, ForgetPassAuthAct::class.java)
            intent.putExtra(EXTRA_COUNTRY_CODE, countyCode)
            intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            return intent
        }
    }
}
