/*
 * Chooses which AuthViewModel call receives an entered verification code, based on the origin the
 * screen sets. authVM must be assigned before any method here runs.
 */
package com.weltelor.x.login.account.login.authcode.verity

import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.login.AuthViewModel

class AuthCodeViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

  lateinit var authVM: AuthViewModel

  var from: String? = null

  private fun isWeltelorNoPhone(): Boolean {
    return from == AuthCodeLoginAct.FROM_WELTELOR_NO_PHONE_NUMBER
  }

  private fun isWechatNoPhone(): Boolean {
    return from == AuthCodeLoginAct.FROM_WECHAT_NO_PHONE_NUMBER
  }

  /**
   * Checks run in order. Weltelor and WeChat origins call loginWithOneClickToken with their
   * source, modify-phone origins verify the code, and every other origin, including null, logs in
   * with it.
   */
  fun submitAuthCode(phoneNumberAuthCode: String) {
    if (isWeltelorNoPhone()) {
      authVM.loginWithOneClickToken(phoneNumberAuthCode, source = "weltelor")
    } else if (isWechatNoPhone()) {
      authVM.loginWithOneClickToken(phoneNumberAuthCode, source = "wechat")
    } else if (isModifyPhone()) {
      authVM.verifyPhoneCode(phoneNumberAuthCode)
    } else {
      authVM.loginWithAuthCode(phoneNumberAuthCode)
    }
  }

  fun isModifyPhone(): Boolean {
    return from == "FROM_MODIFY_PHONE_NUMBER_OUT_APP"
        || from == "FROM_MODIFY_PHONE_NUMBER_IN_APP"
  }

  fun changePhone() {
    // authVM.authCode must already be set; if it is null, the !! throws.
    authVM.changePhoneCode(authVM.authCode!!)
  }
}
