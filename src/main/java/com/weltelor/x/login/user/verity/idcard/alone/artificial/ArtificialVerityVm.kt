/*
 * Drives an identity check from two images, an ID card and a face photo. Each image is uploaded on
 * its own, its returned URL is kept, and its progress goes out through its own LiveData; submit is
 * enabled only while both URLs are set. Submitting runs a chain: OCR on the ID card URL, then the
 * manual identity request with the face URL, then a fetch of the verification result. The loading
 * indicator is shown at the start and hidden on the final success or on any failure. A failed step
 * clears the URL of its image, so that image must be uploaded again.
 */
package com.weltelor.x.login.user.verity.idcard.alone.artificial

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.main.MainAct
import com.weltelor.x.network.api.body.PutFaceVerifyResp
import com.weltelor.x.network.api.body.UploadResp
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ifAllNotNull
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.StringPreference
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.TextHelper
import java.io.File

class ArtificialVerityVm(
    xvm: SharedViewModel
) : BaseViewModel(xvm) {


    /**
     * Compared with two fixed strings to choose where to go on success; any other value, including
     * the empty default, finishes the screen with no result code, and getRegisterFlag returns 1
     * for it.
     */
    var source: String? = ""
    var verifyResp: PutFaceVerifyResp? = null

    /**
     * Null means there is no usable upload; both URLs are read by updateSubmitEnabled and
     * verifyIdCardAndFace.
     */
    var idCardUrl: String? = null
    var faceUrl: String? = null


    var mode: Int = -1


    enum class VerifyState {
        CHECK_SUCCESS, CHECK_FAIL,
        UP_SUCCESS, UP_FAIL,
        UP_LOADING,NORMAL
    }

    /**
     * The first value is the upload state; the second is a message, which is only set together
     * with UP_FAIL.
     */
    var idCardUploadResult =
        MutableLiveData<Pair<VerifyState, String?>>()

    var faceUploadResult =
        MutableLiveData<Pair<VerifyState, String?>>()


    var idCardEnabled = MutableLiveData<Boolean>()
    var submitEnabled = MutableLiveData<Boolean>()


    val user: LiveData<User> = UserRepository.getCurrentUserLiveData()


    @SuppressLint("CheckResult")
    fun refreshVerifyAndAudit(){
        // Both refreshes start one after the other, without waiting for each other's results.
        FaceVerifyRepository.refreshVerifyResult()
        AuditRepo.refreshAudit()
    }

    //上传证件图片
    @SuppressLint("CheckResult")
    fun uploadIdCard(file: File) {
        // The URL is cleared when the upload starts, so an older URL can't keep submit enabled
        // while a new image is still uploading.
        CloudRepo.uploadProfileImage(file)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe {
                //开始上传，重置URL
                idCardUrl = null
                updateSubmitEnabled()
                idCardUploadResult.setValue(Pair(VerifyState.UP_LOADING, null))
            }
            .subscribe(
                { resp: UploadResp ->
                    val first = resp.first
                    // Only the first entry of the upload response gives the URL.
                    idCardUrl = first.url

                    idCardUploadResult.postValue(Pair(VerifyState.UP_SUCCESS, null))

                    updateSubmitEnabled()
                },{

                    idCardUrl = null
                    updateSubmitEnabled()

                    // The first callback posts the message it is given; the second posts the
                    // generic network error string instead.
                    ErrorHandler2.dispatch(it, { _, msg ->
                        idCardUploadResult.postValue(Pair(VerifyState.UP_FAIL, msg))
                    }, { _, _ ->
                        idCardUploadResult.postValue(
                            Pair(VerifyState.UP_FAIL,
                            TextHelper.getString2(R.string.net_error)
                            ))

                    })
                }
            )

    }

    @SuppressLint("CheckResult")
    fun uploadFaceImage(file: File) {
        // Same flow as uploadIdCard, but it writes faceUrl and faceUploadResult.
        CloudRepo.uploadProfileImage(file)
            .compose(RxUtils.ioMainTransformer())
            .doOnSubscribe {
                //开始上传，重置URL
                faceUrl = null
                updateSubmitEnabled()
                faceUploadResult.setValue(Pair(VerifyState.UP_LOADING, null))
            }
            .subscribe(
                { resp: UploadResp ->
                    val first = resp.first
                    faceUrl = first.url
                    faceUploadResult.postValue(Pair(VerifyState.UP_SUCCESS, null))
                    updateSubmitEnabled()

                },{
                    faceUrl = null
                    updateSubmitEnabled()

                    ErrorHandler2.dispatch(it, { _, msg ->
                        faceUploadResult.postValue(Pair(VerifyState.UP_FAIL, msg))
                    }, { _, _ ->
                        faceUploadResult.postValue(
                            Pair(VerifyState.UP_FAIL,
                            TextHelper.getString2(R.string.net_error)
                            ))

                    })})

    }


    /**
     * For example, with an ID card URL set and faceUrl still null, this posts false.
     */
    fun updateSubmitEnabled(){
        if(idCardUrl!=null && faceUrl !=null) {
            submitEnabled.postValue(true)
        }else{
            submitEnabled.postValue(false)
        }
    }


    @SuppressLint("CheckResult")
    fun verifyIdCardAndFace() {

        // The lambda parameters hide the properties of the same names, so the later steps use the
        // URLs as they were when submit was pressed.
        ifAllNotNull(idCardUrl,faceUrl){idCardUrl,faceUrl ->

            FaceVerifyRepository.requestOcr(idCardUrl)
                .compose(RxUtils.ioMainTransformer())
                .doOnSubscribe {
                    showLoading()
                }
                .compose(RxUtils.ioMainTransformer())
                .subscribe(
                    {
                        //保存地址
                        StringPreference("ID_CARD_URL_" + AccountRepository.getUserId(), "").set(idCardUrl)
                        // The ID card URL is saved under a key per user only after OCR succeeds;
                        // loading stays shown while the face step runs.
                        verifyArtificialIdentity(faceUrl)
                },{

                    // Qualified with the class name because the lambda parameter of the same name
                    // hides the property; the failed ID card must be uploaded again before submit
                    // turns back on.
                    this@ArtificialVerityVm.idCardUrl = null
                    updateSubmitEnabled()
                    hideLoading()

                    ErrorHandler2.dispatch(it, { _, msg ->
                        idCardUploadResult.postValue(Pair(VerifyState.UP_FAIL, msg))
                    }, { _, _ ->
                        idCardUploadResult.postValue(
                            Pair(VerifyState.UP_FAIL,
                            TextHelper.getString2(R.string.net_error)
                            ))

                    })

                })

        }
    }
    @SuppressLint("CheckResult")
    private fun verifyArtificialIdentity(faceImageUrl:String){
        FaceVerifyRepository.requestArtificialIdentity(faceImageUrl)
            .compose(RxUtils.ioMainTransformer())
            .compose(RxUtils.ioMainTransformer())
            .subscribe({
                //保存地址
                StringPreference("FACE_URL_" + AccountRepository.getUserId(), "").set(faceImageUrl)
                // The face URL is saved only after the identity request succeeds; checkVerify then
                // hides the loading indicator.
                checkVerify()
            },{

                // A failure here clears only the face URL, so the ID card URL stays set and only
                // the face image must be uploaded again.
                faceUrl = null
                updateSubmitEnabled()
                hideLoading()

                ErrorHandler2.dispatch(it, { _, msg ->
                    faceUploadResult.postValue(Pair(VerifyState.UP_FAIL, msg))
                }, { _, _ ->
                    faceUploadResult.postValue(
                        Pair(VerifyState.UP_FAIL,
                        TextHelper.getString2(R.string.net_error)
                        ))

                })
            })

    }

    @SuppressLint("CheckResult")
    private fun checkVerify(){
        FaceVerifyRepository.fetchVerifyResult()
            .compose(RxUtils.ioMainTransformer())
            .subscribe( {
                hideLoading()

                // After registration the main screen opens; otherwise the dialog-dismiss event is
                // sent before this screen finishes.
                if (isFromRegister()){
                    navigateToMain()
                }else{

                    LiveEventBus.get("DISMISS_VERITY_DIALOG", Unit::class.java).post(Unit)


                    // Only the "alone" source returns RESULT_OK to its caller.
                    if (isFromAlone()){
                        finishAct(Activity.RESULT_OK)
                    }else{
                        finishAct()
                    }


                }

            }, {
                hideLoading()
                // This failure does not clear either URL, so submit stays enabled for another try.
                ErrorHandler2.handle(it)
            })
    }


    private fun navigateToMain(){

        startActivityAndFinishSelf(
            MainAct.FACTORY.createMainIntent(BaseApplication.me),
            true
        )

    }

    private fun isFromRegister() = source == "ARTIFICIAL_VERITY_ACT_FROM_REGISTER"

    private fun isFromAlone() = source == "ARTIFICIAL_VERITY_ACT_FROM_ALONE"


    /**
     * Gives 0 for the register source and 1 for every other source.
     */
    fun getRegisterFlag() : Int = if (isFromRegister()) 0  else 1

}
