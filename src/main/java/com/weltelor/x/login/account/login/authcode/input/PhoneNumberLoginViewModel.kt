/*
 * Holds the flow marker and shared AuthViewModel for the phone-number screen and routes a
 * submitted number to the matching code request. linkUser chains a wallet link into a user fetch
 * and publishes the user through userLiveData.
 */
package com.weltelor.x.login.account.login.authcode.input

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.wallet.repository.WalletRepository

class PhoneNumberLoginViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {
    var from: String? = null
    var userLiveData: MutableLiveData<User> = MutableLiveData()

    /**
     * Must be assigned before submitPhoneNumber runs, or the lateinit access throws.
     */
    lateinit var authVM: AuthViewModel

    fun isAliOneClickLogin() : Boolean {
        return from == PhoneNumberLoginAct.FROM_ALI_ONE_CLICK_LOGIN
    }

    fun isWeltelorNoPhoneNumber() : Boolean {
        return from == PhoneNumberLoginAct.FROM_WELTELOR_NO_PHONE_NUMBER
    }

    fun isWechatNoPhoneNumber() : Boolean {
        return from == PhoneNumberLoginAct.FROM_WECHAT_NO_PHONE_NUMBER
    }

    fun isModifyingPhoneNumber() : Boolean {
        return from == PhoneNumberLoginAct.FROM_MODIFY_PHONE_NUMBER_OUT_APP
                || from == PhoneNumberLoginAct.FROM_MODIFY_PHONE_NUMBER_IN_APP
    }

    /**
     * Both modify flows request a change-number code; every other from value, including null,
     * requests a bind-number code.
     */
    fun submitPhoneNumber(phoneNumber: String) {
        if (isModifyingPhoneNumber()) {
            authVM.sendChangePhoneCode(phoneNumber)
        } else {
            authVM.sendBindPhoneCode(phoneNumber)
        }
    }

    /**
     * triple.second goes into LinkResp and is then the id passed to fetchUser; postValue may be
     * called off the main thread.
     */
    @SuppressLint("CheckResult")
    fun linkUser(triple: Triple<String, Long, String>) {
        WalletRepository.submitLink(LinkResp(triple.second, triple.third, 1))
            .flatMap { UserRepository.fetchUser(triple.second) }
            // Link errors are deliberately ignored
            .subscribe({ userLiveData.postValue(it) }, { })

    }

}
