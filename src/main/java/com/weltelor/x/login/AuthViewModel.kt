package com.weltelor.x.login

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.app.XApp
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.new_.LoginSession
import com.weltelor.x.login.new_.SelectGenderAct
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.network.api.body.SetPasswordReq
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.push.PushHelper
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.setting.facecheckguide.FaceCheckGuideVm
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import com.megvii.meglive_sdk.listener.DetectCallback
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The phone account flows shared by the login screens: sending SMS codes (login, binding a number
 * after a third-party login, changing the number, setting a password) with the resend countdown,
 * logging in by code or password, changing the number, resetting the password, revoking a
 * cancellation and the face check a new device needs. A finished login opens the next screen:
 * registration for a user without a profile, the ID check when it is still due, else home.
 */
class AuthViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    companion object {
        const val DEFAULT_COUNTRY_CODE = "86"
        const val ACTION_CHANGE_PHONE = "chphone"
        const val ACTION_SET_PASSWORD = "setpwd"
        const val RESEND_SECONDS = 60L
        const val FACE_SCENE_LOGIN = "login"
        const val THIRD_PARTY_WECHAT = "wechat"
    }

    /** The number and the country it was entered for. */
    data class VerityNumberStatus(val countryCode: String, val phoneNumber: String?)

    var countryCode: String = DEFAULT_COUNTRY_CODE
    var phoneNumber: String? = null
    var authCode: String? = null

    /** Seconds left before a code may be sent again; -1 when it may. */
    val countdownLiveData = MutableLiveData<Long>()

    /** A code was sent to this number. */
    val verityNumberStatusLiveData = MutableLiveData<VerityNumberStatus>()

    /** A business error of a login or code request: (code, message). */
    val errorLiveData = MutableLiveData<Pair<Int, String>>()

    /** A message for a failed code request. */
    val messageLiveData = MutableLiveData<String>()

    /** The face check of a new device failed, with the reason. */
    val facePromptLiveData = MutableLiveData<String>()

    /** The code for a password reset was accepted: the code to set the password with. */
    val passwordLiveData = MutableLiveData<String>()

    /** The code for a password reset was refused. */
    val passwordFailLiveData = MutableLiveData<Unit>()

    /** The password was set: the new password, to log in with when not logged in. */
    private val passwordSetLiveData = MutableLiveData<String>()

    /** A third-party login whose account has no number yet: the number is to be bound. */
    val noPhoneLiveData = MutableLiveData<Unit>()

    /** The number that the face check of this login is for. */
    private var faceCheckPhone: String? = null

    private var countdown: Disposable? = null

    fun getPasswordSetLiveData(): LiveData<String> = passwordSetLiveData

    private fun currentCountryCode(): String = countryCode

    /** Counts down [RESEND_SECONDS] seconds, one value a second, then -1. */
    fun startResendCountdown() {
        countdown?.dispose()
        countdownLiveData.value = RESEND_SECONDS
        countdown = Observable.interval(1, TimeUnit.SECONDS)
            .take(RESEND_SECONDS)
            .map { RESEND_SECONDS - it - 1 }
            .compose(RxUtils.ioMainTransformer())
            .subscribe({ left ->
                countdownLiveData.value = if (left <= 0) -1L else left
            }, { countdownLiveData.value = -1L })
        addDisposable(countdown)
    }

    /** Sends a code again to the current number, for [action] (null for a login). */
    fun sendCode(action: String?) {
        requestCode(phoneNumber, action)
    }

    /** A code to log in with [phone] (or to bind it to a third-party account). */
    fun sendBindPhoneCode(phone: String) {
        phoneNumber = phone
        requestCode(phone, null)
    }

    /** A code to move the account to [phone]. */
    fun sendChangePhoneCode(phone: String) {
        phoneNumber = phone
        requestCode(phone, ACTION_CHANGE_PHONE)
    }

    /** A code to set a new password for [phone]. */
    fun sendSetPasswordSms(phone: String?) {
        phoneNumber = phone
        requestCode(phone, ACTION_SET_PASSWORD)
    }

    @SuppressLint("CheckResult")
    private fun requestCode(phone: String?, action: String?) {
        val country = currentCountryCode()
        AccountRepository.sendAuthCode(country, phone, action)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                verityNumberStatusLiveData.value = VerityNumberStatus(country, phone)
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { _, msg -> messageLiveData.value = msg },
                    { _, _ -> messageLiveData.value = BaseApplication.instance.getString(com.weltelor.app.R.string.net_error) })
            })
    }

    fun loginWithAuthCode(code: String) {
        authCode = code
        login(AccountRepository.loginWithPhoneCode(currentCountryCode(), phoneNumber, code))
    }

    fun loginWithPassword(password: String) {
        login(AccountRepository.loginWithPhoneCode(currentCountryCode(), phoneNumber, null, password))
    }

    /** Binds the number, checked by [code], to the account of a third-party login from [source]. */
    fun loginWithOneClickToken(code: String, source: String) {
        authCode = code
        login(AccountRepository.bindThirdParty(sms_code = code, phone = phoneNumber, thirdPartyType = source))
    }

    /** Moves the account to the number with [code]; -1119 says the number is taken. */
    fun verifyPhoneCode(code: String) {
        authCode = code
        login(AccountRepository.changePhone(changePhoneToken(), currentCountryCode(), phoneNumber ?: "", code))
    }

    /** Moves the account to a number that is taken, clearing the other account. */
    fun changePhoneCode(code: String) {
        authCode = code
        login(AccountRepository.forceChangePhone(changePhoneToken(), currentCountryCode(), phoneNumber ?: "", code))
    }

    /** The face check's token of an account recovery, else the session's token. */
    private fun changePhoneToken(): String =
        FaceCheckGuideVm.pendingFrom.ifEmpty { AccountRepository.getAccessToken() ?: "" }

    /** Logs in with the code a third-party app ([type]) answered its auth request with. */
    fun loginWithThirdPartyCode(code: String, type: String) {
        login(AccountRepository.loginWithThirdPartyCode(code, type))
    }

    /** Takes back the cancellation of the account and logs in. */
    fun revokeCancellation() {
        login(AccountRepository.activateAndLogin())
    }

    fun verify() {
        revokeCancellation()
    }

    @SuppressLint("CheckResult")
    fun submitSetPasswordCode(code: String) {
        AccountRepository.checkAuthCode(phoneNumber, code, ACTION_SET_PASSWORD)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                authCode = code
                passwordLiveData.value = code
            }, {
                hideLoading()
                passwordFailLiveData.value = Unit
                ErrorHandler2.dispatch(it, { _, msg -> showMessage(msg) }, { _, _ -> showNetError() })
            })
    }

    @SuppressLint("CheckResult")
    fun submitPasswordReset(password: String) {
        AccountRepository.setPassword(SetPasswordReq(currentCountryCode(), phoneNumber, authCode, password))
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                passwordSetLiveData.value = password
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { _, msg -> showMessage(msg) }, { _, _ -> showNetError() })
            })
    }

    /** A new login attempt for [phone]: its face check, if the server asks for one, is for it. */
    fun setFaceCheckPhone(phone: String?) {
        faceCheckPhone = phone
    }

    /**
     * The face check of a new device: a token for the login scene, the liveness check, its data
     * sent back, then the session stored by the refused login is used.
     */
    @SuppressLint("CheckResult")
    fun startFaceVerify() {
        val manager = MegLiveManager.getInstance()
        AccountRepository.uploadFaceToken(faceCheckPhone, null, 0, FACE_SCENE_LOGIN)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({ resp ->
                manager.preDetect(BaseApplication.instance, resp.bizToken, "cn", "https://api.megvii.com", object : PreCallback {
                    override fun onPreStart() {
                    }

                    override fun onPreFinish(token: String?, errorCode: Int, errorMessage: String?) {
                        hideLoading()
                        if (errorCode != MegLiveManager.CODE_SUCCESS) {
                            facePromptLiveData.value = errorMessage ?: "授权失败"
                            return
                        }
                        manager.setVerticalDetectionType(0)
                        manager.startDetect(object : DetectCallback {
                            override fun onDetectFinish(token: String?, errorCode: Int, errorMessage: String?, data: String?) {
                                if (errorCode == MegLiveManager.CODE_SUCCESS && token != null && data != null) {
                                    uploadFaceData(token, data)
                                } else {
                                    facePromptLiveData.value = errorMessage ?: "身份验证失败"
                                }
                            }
                        })
                    }
                })
            }, {
                hideLoading()
                facePromptLiveData.value = it.message ?: "身份验证失败"
            })
    }

    @SuppressLint("CheckResult")
    private fun uploadFaceData(token: String, data: String) {
        AccountRepository.uploadFaceLiveData(token, data, FACE_SCENE_LOGIN)
            .flatMap { AccountRepository.getCachedUser() }
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                onLoggedIn(it)
            }, {
                hideLoading()
                facePromptLiveData.value = it.message ?: "身份验证失败"
            })
    }

    @SuppressLint("CheckResult")
    private fun login(request: Observable<User>) {
        request.compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                onLoggedIn(it)
            }, {
                hideLoading()
                if (it is AccountRepository.NotContainMobileException) noPhoneLiveData.value = Unit
                else ErrorHandler2.dispatch(it, { code, msg -> errorLiveData.value = Pair(code, msg) }, { _, _ -> showNetError() })
            })
    }

    /**
     * Registers the push alias and tells the app who logged in, then opens the next screen in place
     * of the whole login flow: registration (the gender first) for a user without a profile, the ID
     * check when due, else home.
     */
    private fun onLoggedIn(user: User) {
        val context = BaseApplication.instance
        user.id?.let { PushHelper.registerAlias(it) }
        XApp.getInstance().onLoggedIn(user)
        val next = when {
            user.info == null -> {
                LoginSession.user = user
                LoginSession.flag = false
                SelectGenderAct.createIntent(user, false)
            }
            UserUtils.needIdCardVerify(user) -> RegisterIdCardVerityAct.createIntent(context, false)
            else -> MainAct.createMainIntent(context)
        }
        next.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivityAndFinishSelf(next, true)
    }
}
