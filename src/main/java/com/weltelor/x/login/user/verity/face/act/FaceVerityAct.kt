/*
 * Collects a name and ID number, checks the age parsed from the ID, then runs a MegLiveManager
 * liveness check before asking the view model to verify the result. Control passes from the next
 * button to a camera permission request, then to viewModel.fetchToken, whose token LiveData
 * triggers preDetect. The activity is both the pre-detect and the detect callback, so onPreFinish
 * starts detection and onDetectFinish hands the token and extra data to viewModel.verify. The view
 * model keeps the entered name, ID and a first-input flag between these steps, and a success
 * emission opens the main screen and clears the task.
 */
package com.weltelor.x.login.user.verity.face.act

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.base.util.scope.ActivityScopeProvider
import com.weltelor.base.util.scope.ActivityScopeRunner
import com.weltelor.x.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.main.MainAct
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.IdCardUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.megvii.meglive_sdk.listener.DetectCallback
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager
import com.weltelor.x.web.WebAct
import widget.VButton

/**
 * Implementing both callback interfaces lets this same instance be passed as the listener to
 * preDetect and to startDetect.
 */
class FaceVerityAct : BaseActivity(), PreCallback, DetectCallback {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, FaceVerityAct::class.java)
        }
    }

    private lateinit var viewModel: FaceVerityViewModel
    /**
     * Assigned last in onCreate, after the token observer is registered; LiveData delivers to that
     * observer only once the activity is started, so the manager is set before the observer can
     * use it.
     */
    private lateinit var megLiveManager: MegLiveManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_verity)
        // The view model must exist first, because the listeners and observers set up next call
        // into it.
        initViewModel()
        initListeners()
        observeViewModel()
        initMegLiveManager()
    }

    override fun onResume() {
        super.onResume()
        EventTracker.track("015")
    }

    private fun initViewModel() {
        viewModel = getViewModel(FaceVerityViewModel::class.java)
    }

    private fun initListeners() {
        initSecretText()
        initShieldImage()
        findViewById<EditText>(R.id.idCardNameEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                updateNextButton()
            }
        })
        findViewById<EditText>(R.id.idCardNumberEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Track only the first time a full 18-digit id number is entered
                if (s.length == 18 && viewModel.isFirstIdInput()) {
                    viewModel.setFirstIdInput(false)
                    EventTracker.track("016")
                }
                updateNextButton()
            }
        })
        findViewById<VButton>(R.id.verityNext).setOnClickListener {
            EventTracker.track("017")
            val name: String =
                findViewById<EditText>(R.id.idCardNameEdt).text.toString()
            val idNumber: String =
                findViewById<EditText>(R.id.idCardNumberEdt).text.toString()
            if (name.isNotEmpty() && idNumber.isNotEmpty()) {
                // -1 means the id number could not be parsed
                var age: Int = IdCardUtils.getAgeFromIdCard(idNumber)
                // An unparseable ID and an age below 18 each stop here with a toast; for example,
                // an age of 17 is rejected, while 18 or more goes on to the permission request.
                if (age == -1) {
                    ToastUtil.showShortToast("身份信息不正确")
                } else if (age < 18) {
                    ToastUtil.showShortToast("未成年人不可注册")
                } else {
                    // The values are stored in the view model before the camera permission is
                    // requested.
                    viewModel.setName(name)
                    viewModel.setIdNumber(idNumber)
                    requestCameraPermission()
                }
            } else {
                ToastUtil.showShortToast("身份信息不正确")
            }
        }
    }

    private fun initShieldImage() {
        // A res-scheme URI built from the drawable id lets Fresco load the local resource, and
        // animations play automatically.
        val uri = Uri.Builder()
            .scheme("res")
            .path(R.drawable.face_verity_shield.toString())
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .build()
        val draweeView =
            findViewById<SimpleDraweeView>(R.id.faceVerityShield)

        draweeView.controller = controller
    }

    private fun initSecretText() {
        val secret = "实名认证需要收集你的姓名、身份证号并采集面部信息，详见"
        val agreement = ""

        val secretText = SpannableString(StringBuilder()
            .append(secret)
            .append(agreement)
            .toString())

        secretText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(WebAct.createPrivacyIntent(this@FaceVerityAct))
            }

            // Calling super keeps the default link styling, and then only the underline is turned
            // off.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        },
            secretText.indexOf(agreement),
            secretText.indexOf(agreement) + 6,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        secretText.setSpan(ForegroundColorSpan(
            resources.getColor(R.color.agreement)),
            secretText.indexOf(agreement),
            secretText.indexOf(agreement) + 6,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.faceVeritySecret).text = secretText
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        findViewById<TextView>(R.id.faceVeritySecret).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun updateNextButton() {
        val name = findViewById<EditText>(R.id.idCardNameEdt).text.toString()
        val idNumber = findViewById<EditText>(R.id.idCardNumberEdt).text.toString()
        // isNotBlank keeps the button disabled for input that is empty or contains only
        // whitespace.
        findViewById<VButton>(R.id.verityNext).isEnabled = name.isNotBlank() && idNumber.isNotBlank()
    }

    private fun initMegLiveManager() {
        megLiveManager = MegLiveManager.getInstance()
    }

    private fun observeViewModel() {
        // Each emitted token starts a pre-detect pass, with this activity receiving onPreStart and
        // onPreFinish.
        viewModel.tokenData().observe(this, Observer {
            megLiveManager.preDetect(this, it.value, "", "", this)
        })
        viewModel.verifySuccessData().observe(this, Observer {
            startActivity(MainAct.createMainIntent(this))
            // finishAffinity closes this activity and the ones below it in the task, so Back
            // cannot return to verification.
            finishAffinity()
        })
        viewModel.verifyFailData().observe(this, Observer {
            ToastUtil.showShortToast("")
        })
    }

    private fun requestCameraPermission() {
        // The token is fetched only when the permission is granted; a denial leaves the screen
        // unchanged.
        PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(permissionGranted: Boolean) {
                if (permissionGranted) {
                    viewModel.fetchToken()
                }
            }
        }, false, false)
    }

    override fun onPreStart() {
        // The progress dialog shown here is hidden at the start of onPreFinish, whatever the
        // result code.
        showProgressDialog()
    }

    override fun onPreFinish(token: String?, code: Int, message: String?) {
        hideProgressDialog()
        if (code == MegLiveManager.CODE_SUCCESS) {
            // Detection is launched through ActivityScopeRunner, scoped to this activity, with
            // this activity as the detect callback.
            ActivityScopeRunner.launch(ActivityScopeProvider.from(this)) {
                EventTracker.track("018")
                megLiveManager.setVerticalDetectionType(0)
                megLiveManager.startDetect(this)
            }
        } else {
            // runOnUiThread posts the toast to the main thread, or runs it at once if the callback
            // is already on that thread.
            runOnUiThread {
                ToastUtil.showShortToast("")
            }
        }
    }

    override fun onDetectFinish(token: String?, code: Int, message: String?, extra: String?) {
        // A success code with a null token or null extra is handled the same way as a failure.
        if (code == MegLiveManager.CODE_SUCCESS && token != null && extra != null) {
            viewModel.verify(token, extra)
        } else {
            runOnUiThread {
                ToastUtil.showShortToast("")
            }
        }
    }

    /**
     * Leaving this empty without calling super swallows the Back key, so the user cannot back out
     * of this screen.
     */
    override fun onBackPressed() {
    }

    /**
     * Returns the fixed identifier for this screen that BaseActivity requires through this
     * override.
     */
    override fun pageId(): String {
        return "p_landingpage_identification_edit_view"
    }

}
