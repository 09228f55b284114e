package com.weltelor.x.login.user.verity.face.act

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvolia.common.android.rx.RxUtils
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository

/**
 * Real-name check of a new account, for [FaceVerityAct]: the name and ID number ask the server
 * for a liveness token; the liveness data, once sent, verifies the account.
 */
class FaceVerityViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    /** The token the liveness check runs with. */
    data class FaceToken(val value: String)

    companion object {
        const val SCENE = "register"
    }

    private var firstIdInput = true
    private var name: String? = null
    private var idNumber: String? = null

    private val token = MutableLiveData<FaceToken>()
    private val verifySuccess = MutableLiveData<Unit>()
    private val verifyFail = MutableLiveData<String>()

    fun isFirstIdInput(): Boolean = firstIdInput

    fun setFirstIdInput(first: Boolean) {
        firstIdInput = first
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setIdNumber(idNumber: String) {
        this.idNumber = idNumber
    }

    fun tokenData(): LiveData<FaceToken> = token

    fun verifySuccessData(): LiveData<Unit> = verifySuccess

    fun verifyFailData(): LiveData<String> = verifyFail

    /** A liveness token for the entered name and ID number (1: checked against them). */
    @SuppressLint("CheckResult")
    fun fetchToken() {
        AccountRepository.uploadFaceToken(name, idNumber, 1, SCENE)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                val bizToken = it.bizToken
                if (bizToken.isNullOrEmpty()) verifyFail.value = "" else token.value = FaceToken(bizToken)
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { _, msg -> verifyFail.value = msg }, { _, _ -> showNetError() })
            })
    }

    /** Sends the liveness [data] of [bizToken]; the refreshed user ends the check. */
    @SuppressLint("CheckResult")
    fun verify(bizToken: String, data: String) {
        AccountRepository.uploadFaceLiveData(bizToken, data, SCENE)
            .flatMap { UserRepository.refreshUser(AccountRepository.getUserId()) }
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe { showLoading() }
            .subscribe({
                hideLoading()
                verifySuccess.value = Unit
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { _, msg -> verifyFail.value = msg }, { _, _ -> verifyFail.value = "" })
            })
    }
}
