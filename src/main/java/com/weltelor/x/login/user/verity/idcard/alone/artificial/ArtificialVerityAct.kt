/*
 * Runs a manual identity check screen where the user supplies an ID card photo, from the gallery
 * or the rear camera, and a selfie from the front camera. Each image is previewed at once and
 * handed to ArtificialVerityVm for upload. Two LiveData streams of (VerifyState, message) pairs
 * then drive the card panel and the face panel. On start the screen reloads image URLs stored per
 * user, resets both panels to NORMAL and asks the view model to refresh. A combined verify and
 * audit stream then marks each image as rejected with a reason, accepted, or idle. The shared
 * viewModel.mode must be set before a picker or camera starts, because handleCapturedFile reads it
 * only when the image comes back.
 */
package com.weltelor.x.login.user.verity.idcard.alone.artificial

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityVm.VerifyState
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.PutFaceVerifyResp
import com.weltelor.x.network.api.body.hasRejectReason
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.j.prefs.StringPreference
import com.tantanx.camear.CameraActivity
import com.tantanx.camear.callback.CameraCallback
import java.io.File
import org.json.JSONObject

class ArtificialVerityAct : BaseActivity() {
    /**
     * The same id is sent to EventTracker as the page of the submit click.
     */
    override fun pageId(): String = "p_manual_identification_view"
    private lateinit var viewModel: ArtificialVerityVm
    override fun onImagesSelected(uriList: java.util.ArrayList<Uri>) {
        // Only the first selected URI is used. Its path goes through handleCapturedFile like a
        // camera capture, so viewModel.mode decides which panel it fills.
        val path = File(uriList[0].path)
        handleCapturedFile(path)
    }

    /**
     * initViewModel must run first because it assigns viewModel. initViews and
     * observeViewModel both read it, and would throw on an uninitialized lateinit otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_artificial)
        initViewModel()
        initViews()
        observeViewModel()
        viewModel.refreshVerifyAndAudit()
    }

    private fun initViewModel() {
        // The "status" and "FROM" keys match those written by createIntent. If the activity starts
        // without them, both fields stay null.
        viewModel = getViewModel(ArtificialVerityVm::class.java)
        viewModel.verifyResp = intent.getParcelableExtra("status")
        viewModel.source = intent.getStringExtra("FROM")

        // Page extras record the launch source, which is one of the FROM_ constants when the
        // activity is started through createIntent.
        val ext = JSONObject()
        ext.put("manual_identification_view_from", viewModel.source)
        pageHelper.setPageExtras(ext)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val artificialTitle = findViewById<TextView>(R.id.artificialTitle)
        // The second argument is a substring of the first and is styled with colorAccent.
        artificialTitle.applyColorSpan(
            "请拍摄一张竖起拇指的自拍照，确保五官清晰可见",
            "竖起拇指的自拍照",
            R.color.colorAccent
        )

        findViewById<RelativeLayout>(R.id.artificialCard)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Mode 0 marks the next returned image as the ID card. It is set before the
                    // dialog opens because handleCapturedFile reads it only after the photo
                    // arrives.
                    viewModel.mode = 0
                    showIdCardSourceDialog()
                }

            })

        findViewById<RelativeLayout>(R.id.artificialFace).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Mode 1 routes the result to the face panel. The camera opens only if both
                // storage write and camera permissions are granted; a denial leaves the screen
                // unchanged.
                viewModel.mode = 1
                PermissionUtils.requestPermissions(
                    this@ArtificialVerityAct,
                    arrayOf(
                        WRITE_EXTERNAL_STORAGE,
                        CAMERA
                    ), object : PermissionUtils.PermissionResultListener {
                        override fun onPermissionResult(isSucceed: Boolean) {
                            if (isSucceed) {
                                openCamera(true)
                            }
                        }
                    }, false, false
                )
            }
        })

        findViewById<Button>(R.id.artificialFaceNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The click is tracked before verification starts, so it is logged even if the
                // view model rejects the submit.
                EventTracker.sendModuleClick(pageId(), "e_manual_identification_button")
                viewModel.verifyIdCardAndFace()
            }
        })

        // Keys are per user, so user id 42 reads "ID_CARD_URL_42". The default is empty, so
        // nothing loads until a URL was stored. The preference is read again for the load call.
        val idCardUrl = StringPreference("ID_CARD_URL_${AccountRepository.getUserId()}", "").get()
        if (!idCardUrl.isNullOrEmpty()) {
            XApp.imageLoader.load(
                findViewById<SimpleDraweeView>(R.id.artificialCardIv),
                StringPreference("ID_CARD_URL_${AccountRepository.getUserId()}", "").get()
            )
        }

        val faceUrl = StringPreference("FACE_URL_${AccountRepository.getUserId()}", "").get()
        if (!faceUrl.isNullOrEmpty()) {
            XApp.imageLoader.load(
                findViewById<SimpleDraweeView>(R.id.artificialFaceIv),
                StringPreference("FACE_URL_${AccountRepository.getUserId()}", "").get()
            )
        }

        // postValue delivers asynchronously, so the observers attached next in observeViewModel
        // still receive this NORMAL state and show the reset panels.
        viewModel.idCardUploadResult.postValue(Pair(VerifyState.NORMAL,null))
        viewModel.faceUploadResult.postValue(Pair(VerifyState.NORMAL,null))
    }

    private fun observeViewModel() {
        // UP_FAIL and CHECK_FAIL both show the failure panel with the message. UP_SUCCESS only
        // clears overlays, and only CHECK_SUCCESS locks the card tile and shows the success layer.
        viewModel.idCardUploadResult.observe(this, Observer<Pair<VerifyState, String?>> { pair ->
            when (pair.first) {
                VerifyState.UP_LOADING -> showIdCardUploading()
                VerifyState.UP_SUCCESS -> showIdCardIdle()
                VerifyState.UP_FAIL -> {
                    showVerityFailure(pair.second)
                }
                VerifyState.CHECK_SUCCESS -> {
                    showIdCardSuccess()
                }
                VerifyState.CHECK_FAIL -> {
                    showVerityFailure(pair.second)
                }
                VerifyState.NORMAL -> {
                    showIdCardReset()
                }
            }
        })

        // This mirrors the card mapping for the face panel: upload success clears everything,
        // while check success also disables the tile.
        viewModel.faceUploadResult.observe(this, Observer<Pair<VerifyState, String?>> { pair ->
            when (pair.first) {
                VerifyState.UP_LOADING -> showFaceUploading()
                VerifyState.UP_SUCCESS -> {
                    resetFaceViews()
                }
                VerifyState.UP_FAIL -> {
                    showFaceFailureViews(pair.second)
                }
                VerifyState.CHECK_SUCCESS -> {
                    showFaceSuccessViews()
                }
                VerifyState.CHECK_FAIL -> {
                    showFaceFailureViews(pair.second)
                }
                VerifyState.NORMAL -> showFaceIdle()
            }
        })

        viewModel.submitEnabled.observe(this, Observer<Boolean> {
            // The submit button's enabled state follows the view model's submitEnabled value.
            findViewById<Button>(R.id.artificialFaceNext).isEnabled = it
        })

        viewModel.idCardEnabled.observe(this, Observer<Boolean> {
            // idCardEnabled toggles the face tile, not the card tile.
            findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = it
        })

        combineLatest(
            FaceVerifyRepository.getVerifyResultLiveData(),
            AuditRepo.auditResultLiveData,
            { t1: PutFaceVerifyResp?, t2: AuditResp? ->

                return@combineLatest Pair(t1, t2)
            }).observe(this, Observer<Pair<PutFaceVerifyResp?,AuditResp?>> {
                // Only the audit half of the combined pair is read, and nothing changes unless
                // hasRejectReason is true.
                val audit = it.second
                if(audit.hasRejectReason()){
                    val idCardUrl =
                        StringPreference("ID_CARD_URL_${AccountRepository.getUserId()}", "").get()
                    // A stored URL with a reason gives CHECK_FAIL with that reason and refreshes
                    // submit. A stored URL with no reason copies the URL into the view model as
                    // accepted. No stored URL gives NORMAL even when a reason exists.
                    if (!audit?.idCardRejectReason.isNullOrEmpty() && !idCardUrl.isNullOrEmpty()) {
                        viewModel.updateSubmitEnabled()
                        viewModel.idCardUploadResult.postValue(Pair(VerifyState.CHECK_FAIL, audit?.idCardRejectReason))
                    } else if (audit?.idCardRejectReason.isNullOrEmpty() && !idCardUrl.isNullOrEmpty()) {
                        viewModel.idCardUrl = idCardUrl
                        viewModel.idCardUploadResult.postValue(Pair(VerifyState.CHECK_SUCCESS, null))
                    }else{
                        viewModel.idCardUploadResult.postValue(Pair(VerifyState.NORMAL, null))
                    }

                    // This applies the same three-way rule to the selfie, using
                    // artificialAvaRejectReason and the per-user FACE_URL_ key.
                    val faceUrl = StringPreference("FACE_URL_${AccountRepository.getUserId()}", "").get()
                    if (!audit?.artificialAvaRejectReason.isNullOrEmpty() && !faceUrl.isNullOrEmpty()) {
                        viewModel.updateSubmitEnabled()
                        viewModel.faceUploadResult.postValue(Pair(VerifyState.CHECK_FAIL, audit?.artificialAvaRejectReason))
                    } else if (audit?.artificialAvaRejectReason.isNullOrEmpty() && !faceUrl.isNullOrEmpty()) {
                        viewModel.faceUrl = faceUrl
                        // This is posted like the other states, so it replaces any pending
                        // NORMAL state posted earlier.
                        viewModel.faceUploadResult.postValue(Pair(VerifyState.CHECK_SUCCESS, null))
                    }else{
                        viewModel.faceUploadResult.postValue(Pair(VerifyState.NORMAL, null))
                    }
                }
            })


    }

    private fun showIdCardSourceDialog() {
        DialogHelper.showPhotoSourceDialog(this) {
            // Choice 0 opens the gallery after read permission is granted. Any other choice opens
            // the rear camera after write and camera permissions are granted.
            if (it == 0) {
                PermissionUtils.requestPermissions(
                    this,
                    arrayOf(
                        READ_EXTERNAL_STORAGE
                    ), object : PermissionUtils.PermissionResultListener {
                        override fun onPermissionResult(isSucceed: Boolean) {
                            if (isSucceed) {
                                startMediaPicker()
                            }
                        }
                    }, false, false
                )

            } else {
                PermissionUtils.requestPermissions(
                    this,
                    arrayOf(
                        WRITE_EXTERNAL_STORAGE,
                        CAMERA
                    ), object : PermissionUtils.PermissionResultListener {
                        override fun onPermissionResult(isSucceed: Boolean) {
                            if (isSucceed) {
                                openCamera(false)
                            }
                        }
                    }, false, false
                )
            }
        }
    }

    /**
     * camera_type is always 257. camera_front_position is 1 for the selfie path and 0 for the ID
     * card.
     */
    private fun openCamera(isFaceCam: Boolean = false) {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        if (isFaceCam) {
            intent.putExtra("camera_front_position", 1)
        } else {
            intent.putExtra("camera_front_position", 0)
        }
        // The callback lives in a static field on CameraActivity. Both outcomes clear it so a
        // later capture cannot reach this one. An error changes no UI.
        CameraActivity.cameraCallback = object : CameraCallback {
            override fun onError(message: String?, code: Int, detail: String?) {
                CameraActivity.cameraCallback = null
            }

            override fun onPhotoCaptured(path: Any) {
                CameraActivity.cameraCallback = null
                // The captured path arrives as Any and is turned into a File through its string
                // form.
                handleCapturedFile(File(path.toString()))
            }
        }
        startActivity(intent)
    }

    private fun handleCapturedFile(path: File) {
        // The local file is previewed before the upload starts. Mode 0 fills the card panel and
        // any other value fills the face panel.
        if (viewModel.mode == 0) {
            XApp.imageLoader.load(
                findViewById<SimpleDraweeView>(R.id.artificialCardIv),
                Uri.fromFile(path).toString()
            )
            viewModel.uploadIdCard(path)
        } else {
            XApp.imageLoader.load(
                findViewById<SimpleDraweeView>(R.id.artificialFaceIv),
                Uri.fromFile(path).toString()
            )
            viewModel.uploadFaceImage(path)
        }
    }

    /**
     * This is the idle card state: the camera hint is shown, every overlay is hidden, and the tile
     * can be tapped.
     */
    private fun showIdCardReset() {
        findViewById<RelativeLayout>(R.id.artificialVerityFail).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialCardCamera).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.artificialVerityIng).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialIdCardSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialCard).isEnabled = true
    }

    /**
     * The tile is disabled during upload, so no second image can be picked until a result state
     * arrives.
     */
    private fun showIdCardUploading() {
        findViewById<RelativeLayout>(R.id.artificialVerityIng).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.artificialCardCamera).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialVerityFail).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialIdCardSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialCard).isEnabled = false
    }

    /**
     * The tile stays enabled so the user can retake the photo. A null message leaves the failure
     * text empty.
     */
    private fun showVerityFailure(message: String?) {
        findViewById<RelativeLayout>(R.id.artificialVerityFail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.artificialVerityFailTv).text = message
        findViewById<ImageView>(R.id.artificialCardCamera).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialVerityIng).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialIdCardSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialCard).isEnabled = true

    }

    /**
     * This hides the camera hint and progress overlays but leaves the success layer as it is.
     * showIdCardSuccess relies on that.
     */
    private fun showIdCardIdle() {
        findViewById<ImageView>(R.id.artificialCardCamera).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialVerityIng).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialVerityFail).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialCard).isEnabled = true
    }

    private fun showIdCardSuccess() {
        // This call re-enables the tile, so the disable must come after it.
        showIdCardIdle()
        findViewById<RelativeLayout>(R.id.artificialCard).isEnabled = false
        findViewById<ImageView>(R.id.artificialIdCardSuccessLayer).visibility = View.VISIBLE

    }

    /**
     * This is the idle face state: the camera hint is shown, overlays are hidden, and the tile is
     * enabled.
     */
    private fun showFaceIdle() {
        findViewById<ImageView>(R.id.artificialFaceCamera).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.artificialFaceFail).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.faceUpLoading).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = true
    }

    /**
     * The face tile is disabled while the selfie uploads, mirroring showIdCardUploading.
     */
    private fun showFaceUploading() {
        findViewById<RelativeLayout>(R.id.faceUpLoading).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.artificialFaceFail).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceCamera).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = false
    }

    /**
     * Unlike showIdCardIdle, this also hides the success layer, so showFaceSuccessViews must
     * re-show it afterwards.
     */
    private fun resetFaceViews(){
        findViewById<RelativeLayout>(R.id.artificialFaceFail).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.faceUpLoading).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceCamera).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceSuccessLayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = true
    }

    private fun showFaceFailureViews(message: String?) {
        // The tile stays enabled so a rejected or failed selfie can be retaken. The message goes
        // into artificialFaceTv.
        findViewById<RelativeLayout>(R.id.artificialFaceFail).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.artificialFaceSuccessLayer).visibility = View.GONE
        findViewById<TextView>(R.id.artificialFaceTv).text = message
        findViewById<RelativeLayout>(R.id.faceUpLoading).visibility = View.GONE
        findViewById<ImageView>(R.id.artificialFaceCamera).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = true

    }

    private fun showFaceSuccessViews() {
        // resetFaceViews enables the tile and hides the success layer, so both are then overridden
        // here.
        resetFaceViews()
        findViewById<RelativeLayout>(R.id.artificialFace).isEnabled = false
        findViewById<ImageView>(R.id.artificialFaceSuccessLayer).visibility = View.VISIBLE
    }

    companion object {
        const val FROM_REGISTER = "ARTIFICIAL_VERITY_ACT_FROM_REGISTER"
        const val FROM_ALONE_GUIDE = "ARTIFICIAL_VERITY_ACT_FROM_ALONE_GUIDE"
        const val FROM_ALONE = "ARTIFICIAL_VERITY_ACT_FROM_ALONE"
        /**
         * fromWhere is stored under "FROM" and should be one of the constants above. verifyResp
         * may be null, which leaves the view model's verifyResp null.
         */
        fun createIntent(context: Context,fromWhere:String, verifyResp: PutFaceVerifyResp?=null): Intent {
            val intent = Intent(context, ArtificialVerityAct::class.java)
            intent.putExtra("status", verifyResp)
            intent.putExtra("FROM", fromWhere)
            return intent
        }
    }
}
