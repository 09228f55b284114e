/*
 * Runs identity verification: a name and ID number are checked first, then a MegLive face check is
 * done, then the stored user is refreshed. verifyIdCard validates and stores the input.
 * requestVerityToken gets a token from FaceVerifyRepository and passes it to
 * MegLiveManager.preDetect with this object as the callback. onPreFinish signals readiness through
 * successEvent, and onDetectFinish sends the liveness result to submitVerity. submitVerity uploads
 * the result, fetches and saves the user, and publishes it. Each failure is logged through
 * id_card_verity_failed with a step number and also surfaced as a message or through
 * faceCheckResult.
 */
package com.weltelor.x.login.user.verity.idcard

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.megvii.meglive_sdk.listener.DetectCallback
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager
import com.weltelor.app.R
import com.weltelor.app.utils.IdCardUtils
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.config.data.FaceCheck
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.api.body.PutFaceVerifyResp
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.TextHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Implements both MegLive listener interfaces so the instance itself can be handed to preDetect
 * and to the detection that follows.
 */
class IdCardVerityViewModel(xvm: SharedViewModel) : BaseViewModel(xvm), PreCallback, DetectCallback {

    /**
     * Must be set by initMegLiveManager before requestVerityToken or any SDK callback runs,
     * otherwise the lateinit access throws.
     */
    lateinit var megLiveManager: MegLiveManager

    /**
     * Set only after verifyIdCard passes, so requestVerityToken depends on a successful
     * verifyIdCard call first.
     */
    lateinit var idCardNumber: String
    lateinit var idCardName: String
    /**
     * Compared against fixed strings in onDetectFinish, getTrackSource and getFromCode; null falls
     * into each else branch.
     */
    var fromSource: String? = null

    var targetUser: User? = null

    val userResult = MutableLiveData<User>()
    val successEvent = MutableLiveData<Unit>()

    var submitEvent = MutableLiveData<Unit>()

    var submitEnabled = MutableLiveData<Boolean>()

    var faceCheckResult = MutableLiveData<FaceCheck>()
    var autoStart = true

    val userSource: LiveData<User> = UserRepository.getCurrentUserLiveData()

    companion object {

        // STEP values become error_step in tracking; CODE_SUCCESS is the SDK result code checked
        // in both callbacks.
        const val STATE_DEFAULT = 0
        const val STEP_INPUT = 1
        const val STEP_ID_CHECK = 2
        const val STEP_FACE_VERIFY = 3
        const val STEP_SUBMIT = 4
        const val STEP_FACE_CHECK = 5
        const val CODE_SUCCESS = 1000
    }

    fun initMegLiveManager(instance: Bundle?){
        megLiveManager = MegLiveManager.getInstance()
    }

    /**
     * Each rejection logs a distinct tracking code: 1 for empty input, 2 for an unusable age and 3
     * for underage.
     */
    fun verifyIdCard(idCardName: String, idCardNumber: String) {

        if (idCardName.isEmpty() || idCardNumber.isEmpty()) {
            showMessageRes(R.string.id_card_info_error)
            id_card_verity_failed(STATE_DEFAULT, 1, TextHelper.getString2(R.string.id_card_info_error))
            return
        }

        val age = IdCardUtils.getAgeFromIdCard(idCardNumber)

        // A result of -1 is handled as an age that could not be derived from the number.
        if (age == -1) {
            showMessageRes(R.string.id_card_info_error)
            id_card_verity_failed(STATE_DEFAULT, 2, TextHelper.getString2(R.string.id_card_verity_error_age))
            return
        }

        // The boundary is inclusive: an age of 17 is rejected and an age of 18 passes.
        if (age < 18) {
            showMessageRes(R.string.id_card_verity_underage)
            id_card_verity_failed(STATE_DEFAULT, 3, TextHelper.getString2(R.string.id_card_verity_underage))
            return
        }

        this.idCardName = idCardName
        this.idCardNumber = idCardNumber

        // postValue lets the UI continue, typically by calling requestVerityToken with the stored
        // fields.
        submitEvent.postValue(Unit)
    }

    /**
     * The loading indicator is not hidden on success here; onPreFinish hides it when the SDK
     * reports back.
     */
    @SuppressLint("CheckResult")
    fun requestVerityToken(){
        FaceVerifyRepository.requestToken(idCardName, idCardNumber)
                .doOnSubscribe {
                    showLoading()
                }
                .subscribe({
                    megLiveManager.preDetect(BaseApplication.instance, it.value, "cn", "https://api.megvii.com", this@IdCardVerityViewModel)
                }, {
                    hideLoading()
                    // Server errors show their message, and network failures log the error type's
                    // ordinal as the code.
                    ErrorHandler2.dispatch(it, { code, msg ->
                        showMessage(msg)
                        id_card_verity_failed(STEP_ID_CHECK, code, msg)
                    }, { errorType, msg ->
                        showNetError()
                        id_card_verity_failed(STEP_ID_CHECK, errorType.ordinal, msg)
                    })
                })
    }

    override fun onPreFinish(token: String?, code: Int, message: String?) {
        // This callback closes the loading that requestVerityToken opened, on both success and
        // failure.
        hideLoading()
        if (code == CODE_SUCCESS) {
            megLiveManager.setVerticalDetectionType(0)
            successEvent.postValue(Unit)
        } else {
            id_card_verity_failed(STEP_FACE_VERIFY, code, message, token)
            when (code) {
                // Code 4200 gets a dialog-style FaceCheck instead of a toast, and every other
                // failure code shows a generic message.
                4200 -> {
                    val title = TextHelper.getString2(R.string.auth_fail)
                    val tip = TextHelper.getString2(R.string.face_auth_fail_tip)
                    faceCheckResult.postValue(FaceCheck(tip, title))
                }
                else -> {
                    showMessageRes(R.string.id_card_verity_fail)
                }
            }
        }
    }

    override fun onDetectFinish(token: String?, code: Int, message: String?, data: String?) {
        // A success without both token and data is tracked as
        // a step 4 failure.
        if (code == CODE_SUCCESS && token != null && data != null) {
            // The last argument is 1 only when the flow came from FROM_REGISTER, for example
            // fromSource "FROM_GROUP" sends 0.
            submitVerity(token, data, if (fromSource == "FROM_REGISTER") 1 else 0)
        } else {
            id_card_verity_failed(STEP_SUBMIT, code, message, token)

            // Only code 6000 is split by message text, and an unmatched message falls back to the
            // generic failure text.
            if (code == 6000) {
                when (message) {
                    "DEVICE_NOT_SUPPORT" -> {
                        showMessage("请确认摄像头功能完好")
                    }
                    "FACE_INIT_FAIL" -> {
                        showMessage("无法启动人脸识别，请稍后重试")
                    }
                    "NETWORK_ERROR" -> {
                        showNetError()
                    }
                    else -> {
                        showMessageRes(R.string.id_card_verity_fail)
                    }
                }
            } else {
                showMessageRes(R.string.id_card_verity_fail)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun submitVerity(token: String, data: String, code: Int) {
        // The chain uploads the result, then UserFetcher swaps the response for a user fetch, then
        // UserSaver stores that user before subscribe sees it.
        FaceVerifyRepository.putFaceVerify(token, data, code)
                .doOnSubscribe {
                    showLoading()
                }
                .flatMap(UserFetcher)
                .doOnNext(UserSaver)
                .subscribe({
                    userResult.postValue(it)
                    hideLoading()

                    // Broadcast on the event bus so that observers outside this view model learn
                    // the face verification succeeded.
                    LiveEventBus.get("VERITY_SUCCESS_BY_FACE", Unit::class.java).post(Unit)
                }, {
                    hideLoading()
                    ErrorHandler2.dispatch(it, { code, msg ->
                        id_card_verity_failed(STEP_FACE_CHECK, code, msg, token)

                        // The server message is used as a lookup key into configured face-check
                        // texts. A hit has its title overwritten in place, and a miss builds a
                        // default FaceCheck.
                        val result = ConfigRepository.getInstance().getFaceCheck(msg)
                        if (result == null) {
                            val title = TextHelper.getString2(R.string.id_card_verity_fail)
                            val tip = TextHelper.getString2(R.string.face_auth_fail_tip)
                            faceCheckResult.postValue(FaceCheck(tip, title))
                        } else {
                            result.title = TextHelper.getString2(R.string.id_card_verity_fail)
                            faceCheckResult.postValue(result)
                        }
                    }, { errorType, msg ->
                        id_card_verity_failed(STEP_FACE_CHECK, 1001, "net error", token)

                        showNetError()
                    })
                })
    }

    fun updateSubmitEnabled(name: String, id: String) {
        // All three conditions must hold, for example a non-blank name with a 17-character id
        // gives false. setValue requires the main thread, unlike the postValue calls elsewhere.
        submitEnabled.value = name.isNotBlank() && id.isNotBlank() && id.length == 18
    }

    override fun onPreStart() {
    }


    object UserFetcher : Function<PutFaceVerifyResp, Observable<User>> {
        override fun apply(t: PutFaceVerifyResp): Observable<User> {
            return toUser(t)
        }

        /**
         * Publishes the raw response before fetching. If id is null, the thrown exception inside
         * flatMap goes to submitVerity's error callback.
         */
        private fun toUser(data: PutFaceVerifyResp): Observable<User> {
            FaceVerifyRepository.getVerifyResultLiveData().postValue(data)
            return UserRepository.fetchUser(data.id!!.toLong())
        }
    }

    object UserSaver : Consumer<User> {
        override fun accept(t: User?) {
            // A null user throws here, and the exception reaches the same error callback as other
            // stream errors.
            saveUser(t!!)
        }

        private fun saveUser(data: User) {
            UserRepository.insertUser(data)
        }

    }

    /******************************监控埋点******************************/
    /**
     * 认证来源：0 = 注册，1 = 其他已知入口，-1 默认
     */
    private fun getTrackSource(): Int {
        return when (this.fromSource) {
            "FROM_REGISTER" -> {
                0
            }
            "FROM_RECOMMEND_TIP", "FROM_MAIN_DIALOG" -> {
                1
            }
            "FROM_RECOMMEND_BUTTON", "FROM_MY_FRAGMENT" -> {
                1
            }
            "FROM_SEND_LIKE" -> {
                1
            }
            "FROM_GROUP" -> {
                1
            }
            "FROM_SEND_FLOWER" -> {
                1
            }
            else -> {
                -1
            }
        }
    }
    /**
     * 认证来源编码：0 = 发送喜欢，1 = 推荐提示，2 = 赠送小红花，3 = 群聊，4 = 蒙面派对，5 = 推荐按钮，6 = 新用户弹窗，7 = 留言，8 = 我的页面，-1 默认
     */
    fun getFromCode(): Int {
        // This mapping is independent of getTrackSource, for example FROM_GROUP yields 3 here but
        // 1 there, and FROM_REGISTER yields -1 here.
        return when (this.fromSource) {
            "FROM_GROUP" -> {
                3
            }
            "FROM_MASKED_PARTY" -> {
                4
            }
            "FROM_RECOMMEND_BUTTON" -> {
                5
            }
            "FROM_RECOMMEND_TIP" -> {
                1
            }
            "FROM_SEND_FLOWER" -> {
                2
            }
            "FROM_SEND_LIKE" -> {
                0
            }
            "FROM_NEW_USER_DIALOG" -> {
                6
            }
            "FROM_LEAVE_NOTE" -> {
                7
            }
            "FROM_MY_FRAGMENT" -> {
                8
            }
            else -> {
                -1
            }
        }
    }

    /**
     * 真人认证失败埋点
     * step:真人认证过程哪一步失败了: 0=校验姓名和身份证, 2=获取人脸识别token, 3=人脸验证, 4=活体检测结果, 5=提交到服务器
     * code:失败的code
     * message:失败的message
     * token:人脸识别的token
     */
    fun id_card_verity_failed(step: Int, code: Int = Int.MAX_VALUE, message: String? = "", token: String? = "") {
        // The defaults let callers omit code, message or token, so a missing code is logged as
        // Int.MAX_VALUE.
        val ex = mapOf<String, Any?>(
                Pair("identification_fail_from", getTrackSource()),
                Pair("error_step", step),
                Pair("error_code", code),
                Pair("error_message", message),
                Pair("error_token", token)
        )
        EventTracker.sendUserBehaviorComplement("", "e_identification_fail", ex)
    }
}
