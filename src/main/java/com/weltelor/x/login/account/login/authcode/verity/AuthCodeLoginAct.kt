/*
 * Runs the verification-code screen. It reads a country code, a phone number and a "FROM" origin
 * from the launching intent into a shared AuthViewModel and an AuthCodeViewModel, then starts the
 * resend countdown. When the code is fully entered, AuthCodeViewModel sends it to the login or
 * phone-change call that matches the origin. The activity observes AuthViewModel LiveData for
 * countdown ticks, errors, face prompts, verification status and messages, and updates the resend
 * button or shows toasts and dialogs in response.
 */
package com.weltelor.x.login.account.login.authcode.verity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.login.account.login.authcode.verity.ui.AuthCodeInput
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.BaseApplication
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_auth_code_login.*

class AuthCodeLoginAct : BaseActivity() {

  // Order matters here. Both view models are lateinit and are read by initViews and the observers,
  // so initViewModels must run first. Observers are attached before startCountdown so that the
  // first countdown value already updates the resend button.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_auth_code_login)
    initViewModels()
    initViews()
    observeViewModels()
    startCountdown()
  }

  private fun initViewModels() {
    authVM = getViewModel(AuthViewModel::class.java)
    // getStringExtra returns null when an extra is missing, so countryCode and phoneNumber can be
    // null. The label and the error dialogs show whatever is stored here.
    authVM.countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)
    authVM.phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)

    viewModel = getViewModel(AuthCodeViewModel::class.java)
    viewModel.authVM = authVM
    // The origin decides how codes are submitted, which resend type is used and the label layout.
    // It is read with the literal key "FROM", which must match createIntent.
    viewModel.from = intent.getStringExtra("FROM")
  }

  private fun startCountdown() {
    authVM.startResendCountdown()
    // Outside the modify-phone flows, the phone number is also passed to setFaceCheckPhone.
    if (!viewModel.isModifyPhone()) {
      authVM.setFaceCheckPhone(authVM.phoneNumber)
    }
  }

  private lateinit var authVM: AuthViewModel
  private lateinit var viewModel: AuthCodeViewModel

  override fun pageId(): String {
    return "p_landingpage_phone_verification_view"
  }


  private fun initViews() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // In modify-phone flows the resend label is centred horizontally. The cast assumes the label's
    // parent is a RelativeLayout.
    if (viewModel.isModifyPhone()) {
      countDownTv.apply {
        val layoutParams = layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        this.layoutParams = layoutParams
      }
    }
    phoneNumberTV.text = authVM.phoneNumber

    codeInputView.setOnCompleteListener(object : AuthCodeInput.OnCompleteListener {
      override fun onComplete(authCode: String) {
        // Once every digit is entered, the keyboard is hidden and the code is submitted 300 ms
        // later through AuthCodeViewModel, which picks the call based on the origin.
        inputMethodManager().hideSoftInputFromWindow(codeInputView.windowToken, 0)
        runDelayed({ viewModel.submitAuthCode(authCode) }, 300)
      }
    })

    countDownTv.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        com.weltelor.x.statistics.EventTracker.sendModuleClick(pageId(), "e_resend_message_button")
        // Modify-phone flows request a code with type "chphone"; every other origin passes null.
        if (viewModel.isModifyPhone()) {
          authVM.sendCode("chphone")
        }else{
          authVM.sendCode(null)
        }
      }
    })

    countDownTv.isEnabled = false // Disable until countDown finished
  }

  private fun observeViewModels() {
    authVM.countdownLiveData.observe(this, object : Observer<Long?> {
      override fun onChanged(millisUntilFinished: Long?) {

        fun showCountdown(millisUntilFinished: Long?) {
          // -1 marks the end of the countdown. For example, 42 keeps the button disabled and
          // formats 42 into the countdown text, while -1 enables the button and shows the retry
          // text.
          if (millisUntilFinished == null || millisUntilFinished != -1L) {
            countDownTv.isEnabled = false
            countDownTv.text = resources.getString(
                    R.string.verity_code_count_down,
                    millisUntilFinished
            )
          } else {
            countDownTv.isEnabled = true
            countDownTv.text = resources.getString(
                    R.string.verity_code_retry
            )
          }
        }
        showCountdown(millisUntilFinished)
      }
    })
    authVM.apply {
      errorLiveData.observe(this@AuthCodeLoginAct, object : Observer<Pair<Int, String?>> {
        override fun onChanged(it: Pair<Int, String?>) {
          fun handleError(it: Pair<Int, String?>) {
            // Every error empties the code input, so the next complete entry triggers a fresh
            // submit.
            codeInputView.clear()
            if (viewModel.isModifyPhone()) {
              // In modify-phone flows, error -1119 asks for confirmation, and only OK goes on to
              // changePhone. Any other error shows its message if that message is non-null.
              if (it.first == -1119) {
                AlertDialog.Builder(this@AuthCodeLoginAct).setTitle("该手机号已被注册")
                    .setMessage("如继续找回，将清除" + authVM.phoneNumber + "的所有注册信息（包括已购买的增值服务）")
                    .setCancelable(true)
                    .setPositiveButton(R.string.button_ok, object : DialogInterface.OnClickListener {
                      override fun onClick(dialog: DialogInterface, which: Int) {
                        viewModel.changePhone()
                      }
                    })
                    .setNegativeButton(R.string.btn_cancel, CancelClickListener).create().apply {
                      setCanceledOnTouchOutside(true)
                    }.show()
              } else {
                val second = it.second
                if (second != null) {
                  ToastUtil.showShortToast(second)
                }
              }
            } else {
              // In login flows, -13006 opens the revoke dialog with revokeCancellation and finish
              // as its two actions. -939293 opens a dialog that ignores outside touches; its
              // button logs to analytics and requests face permissions. Any other code toasts the
              // message, or an empty string if there is none.
              if (it.first == -13006) {
                DialogHelper.showRevokeCancelDialog(this@AuthCodeLoginAct, { authVM.revokeCancellation() }) {
                  finish()
                }
              } else if (it.first == -13006) {
                DialogHelper.showRevokeCancelDialog(this@AuthCodeLoginAct, { authVM.revokeCancellation() }) {
                  finish()
                }
              } else if (it.first == -939293) {
                AlertDialog.Builder(this@AuthCodeLoginAct)
                    .setTitle("安全提示")
                    .setMessage("检测到您登录了新设备，需要进行身份验证后才可正常使用")
                    .setCancelable(true)
                    .setPositiveButton("去验证") { _, _ ->
                      MobclickAgent.reportError(
                          BaseApplication.instance,
                          "change device face error request permission userId:" + AccountRepository.getUserId()
                      )
                      requestFacePermissions()
                    }
                    .create().apply {
                      setCanceledOnTouchOutside(false)
                    }.show()
              } else {
                ToastUtil.showShortToast(it.second ?: "")
              }
            }
          }
          handleError(it)
        }
      })

      facePromptLiveData.observe(this@AuthCodeLoginAct, object : Observer<String> {
        override fun onChanged(it: String?) {
          fun showVerifyFail(failReason: String?) {
            // The failure reason is not displayed, because the dialog text is fixed. OK replaces
            // this screen with WelcomeAct.
            AlertDialog.Builder(this@AuthCodeLoginAct).setTitle("验证失败").setMessage("请重新登录").setCancelable(true)
                .setPositiveButton("确定") { dialog, which ->
                  startActivityAndFinishSelf(
                      WelcomeAct.createIntent(this@AuthCodeLoginAct), true
                  )
                }.create().apply { setCanceledOnTouchOutside(false) }.show()
          }
          showVerifyFail(it)
        }
      })

      verityNumberStatusLiveData.observe(
          this@AuthCodeLoginAct,
          object : Observer<AuthViewModel.VerityNumberStatus?> {
            override fun onChanged(it: AuthViewModel.VerityNumberStatus?) {
              fun onVerityNumberStatus(it: AuthViewModel.VerityNumberStatus?) {
                // Any status value, including null, restarts the resend countdown and disables the
                // button until the countdown reaches -1.
                authVM.startResendCountdown()
                countDownTv.isEnabled = false
              }
              onVerityNumberStatus(it)
            }
          })

      messageLiveData.observe(this@AuthCodeLoginAct, object : Observer<String> {
        override fun onChanged(it: String) {
          fun showNetError(it: String) {
            // Any message re-enables the resend button at once and toasts the text.
            countDownTv.isEnabled = true
            ToastUtil.showShortToast(it)
          }
          showNetError(it)
        }
      })
    }
  }

  private fun requestFacePermissions() {
    // Face verification starts only when both camera and storage permissions are granted. A
    // refusal is only reported to analytics together with the user id.
    com.weltelor.x.permission.PermissionUtils.requestPermissions(
        this, arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    ), object : com.weltelor.x.permission.PermissionUtils.PermissionResultListener {
      override fun onPermissionResult(granted: Boolean) {
        if (granted) {
          authVM.startFaceVerify()
        } else {
          MobclickAgent.reportError(
              BaseApplication.instance,
              "change device face error permission bad userId:" + AccountRepository.getUserId()
          )
        }
      }
    }, false, false
    )
  }


  companion object {
    const val FROM_PASSWORD_BACK = "FROM_PASSWORD_BACK"
    const val FROM_PHONE_NUMBER_LOGIN = "FROM_PHONE_NUMBER_LOGIN"
    const val FROM_WECHAT_NO_PHONE_NUMBER = "FROM_WECHAT_NO_PHONE_NUMBER"
    const val FROM_WELTELOR_NO_PHONE_NUMBER = "FROM_WELTELOR_NO_PHONE_NUMBER"
    const val EXTRA_COUNTRY_CODE = "COUNTRY_CODE"
    const val EXTRA_PHONE_NUMBER = "PHONE_NUMBER"

    /**
     * Stores the origin, country code and phone number under the keys that initViewModels reads.
     * from should be one of the FROM_ constants or one of the modify-phone values checked in
     * isModifyPhone.
     */
    fun createIntent(
        context: Context,
        from: String,
        countyCode: String,
        phoneNumber: String
    ): Intent {
      val intent = Intent(context, AuthCodeLoginAct::class.java)
      intent.putExtra("FROM", from)
      intent.putExtra(EXTRA_COUNTRY_CODE, countyCode)
      intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
      return intent
    }
  }
}
