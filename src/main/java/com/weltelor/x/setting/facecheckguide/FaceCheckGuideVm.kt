/*
 * Drives an identity check in two stages: the ID-card name and number are checked locally, then a
 * face liveness check runs through MegLiveManager. requestFaceToken fetches a biz token from
 * AccountRepository and passes it to preDetect, with this object as the PreCallback. onPreFinish
 * then reports readiness through verifySuccess or verifyFailed. onDetectFinish, as the
 * DetectCallback, uploads the liveness data via bindIdCard, and the outcome lands in bindResult.
 * initFrom must run first, because it sets the caller tag and the megLiveManager that later steps
 * use.
 */
package com.weltelor.x.setting.facecheckguide

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository
import com.weltelor.app.utils.IdCardUtils
import com.garvolia.common.android.animation.BaseApplication
import com.megvii.meglive_sdk.listener.DetectCallback
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager

class FaceCheckGuideVm(xvm: SharedViewModel) : BaseViewModel(xvm),
    PreCallback,
    DetectCallback {
    /**
     * Assigned only in initFrom, so any use before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var megLiveManager: MegLiveManager

    /**
     * Set only by submitIdCard after its checks pass, so reading either field before then throws.
     */
    lateinit var idCardNumber: String
    lateinit var idCardName: String
    /**
     * Caller tag; isFromModifyPhone uses it to pick the shorter failure messages.
     */
    var from: String = ""

    val verifySuccess = MutableLiveData<Unit>()

    var idCardVerified = MutableLiveData<Unit>()
    var idCardInputValid = MutableLiveData<Boolean>()

    var verifyFailed = MutableLiveData<Boolean>()

    companion object {
        const val SUCCESS_CODE = 1000
        // Set to the biz token after a successful binding
        var pendingFrom: String = ""
    }


    fun initFrom(from: String) {
        this.from = from
        this.megLiveManager = MegLiveManager.getInstance()
    }


    fun submitIdCard(idCardName: String, idCardNumber: String) {
        // Checks run in order: empty input, then a number whose age cannot be read (-1), then age.
        // For example, an age of 17 stops with the underage message and nothing is stored.
        val age = if (idCardName.isEmpty() || idCardNumber.isEmpty()) {
            showMessageRes(R.string.id_card_info_error)
            return
        } else {
            IdCardUtils.getAgeFromIdCard(idCardNumber)
        }
        if (age == -1) {
            showMessageRes(R.string.id_card_info_error)
            return
        }
        if (age < 18) {
            showMessageRes(R.string.id_card_verity_underage)
            return
        }
        this.idCardName = idCardName
        this.idCardNumber = idCardNumber
        // The fields are written before idCardVerified fires, so its observers can read them.
        idCardVerified.postValue(Unit)
    }

    @SuppressLint("CheckResult")
    fun requestFaceToken(idCardName: String? = null, idCardNumber: String? = null, groupId: String? = null) {
        // 1 only when both the name and the number are given
        val standard = if (!idCardName.isNullOrEmpty() && !idCardNumber.isNullOrEmpty()) 1 else 0
        AccountRepository.uploadFaceToken(idCardName, idCardNumber, standard, groupId)
            .doOnSubscribe {
                showLoading()
            }
            .subscribe({
                // Loading stays shown on success and is hidden in onPreFinish when the pre-check
                // reports back.
                megLiveManager.preDetect(BaseApplication.instance, it.bizToken, "cn", "https://api.megvii.com", this)
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { code, msg -> showMessage(msg) }, { errorType, msg -> showNetError() })
            })
    }

    override fun onPreFinish(bizToken: String?, code: Int, message: String?) {
        hideLoading()
        // Only code 1000 counts as ready. Every other code shows a failure text and posts
        // verifyFailed, and its message is ignored.
        if (code == SUCCESS_CODE) {
            megLiveManager.setVerticalDetectionType(0)
            verifySuccess.postValue(Unit)
        } else {
            if (isFromModifyPhone()) {
                showMessage("授权失败")
            } else {
                showMessage("授权失败，可向我们反馈问题")
            }
            verifyFailed.postValue(true)
        }
    }

    override fun onDetectFinish(bizToken: String?, code: Int, message: String?, data: String?) {
        // Binding needs a success code plus both the token and the data. If either is null, the
        // result is treated like a failed detection.
        if (code == SUCCESS_CODE && bizToken != null && data != null) {
            bindIdCard(bizToken, data)
        } else {
            if (isFromModifyPhone()) {
                showMessage("身份验证失败")
            } else {
                showMessage("身份验证失败，请调整光线后重新认证")
            }
            verifyFailed.postValue(true)
        }
    }

    @SuppressLint("CheckResult")
    private fun bindIdCard(bizToken: String, imageBestStr: String) {
        AccountRepository.uploadFaceLiveData(bizToken, imageBestStr)
            .doOnSubscribe {
                showLoading()
            }.subscribe({
                // The token goes into the shared companion field before bindResult fires, so
                // observers of true already see it set.
                hideLoading()
                pendingFrom = bizToken
                bindResult.postValue(true)
            }, {
                hideLoading()
                ErrorHandler2.dispatch(it, { code, msg -> showMessage(msg) }, { errorType, msg -> showNetError() })
                // A failed upload both shows a message and posts false, so observers learn the
                // outcome either way.
                bindResult.postValue(false)
            })
    }


    val bindResult = MutableLiveData<Boolean>()


    fun updateIdCardInputState(name: String, id: String) {
        // This uses value rather than postValue, so it must run on the main thread. For example, a
        // 17-character number gives false even when both fields are filled.
        idCardInputValid.value = !name.isBlank() && !id.isBlank() && id.length == 18
    }


    override fun onPreStart() {
    }

    fun isFromModifyPhone() = from == "FROM_MODIFY_PHONE_NUMBER_OUT_APP"
}
