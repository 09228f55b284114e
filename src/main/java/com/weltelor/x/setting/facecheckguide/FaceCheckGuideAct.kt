/*
 * Drives the face-check flow through LiveData from FaceCheckGuideVm. Each text change re-validates
 * both fields, and the validity switches the Next button on or off. Next submits the trimmed name
 * and number. A verified ID card leads to the camera and storage permission request, then to the
 * face token request. When the token is ready, the SDK's detection starts. A true bind result
 * opens the phone number screen and closes this one.
 */
package com.weltelor.x.setting.facecheckguide

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.account.login.authcode.input.PhoneNumberLoginAct
import com.weltelor.x.permission.PermissionUtils

/**
 * Account recovery by face: the real name and ID number (18+), then the liveness check against
 * them. A passed check keeps its token ([FaceCheckGuideVm.pendingFrom]) and goes on to entering the
 * new phone number, whose code then moves the account to it.
 */
class FaceCheckGuideAct : BaseActivity() {

    companion object {
        const val EXTRA_FROM = "FROM"

        @JvmStatic
        fun createIntent(context: Context, from: String): Intent {
            return Intent(context, FaceCheckGuideAct::class.java).putExtra(EXTRA_FROM, from)
        }
    }

    private lateinit var viewModel: FaceCheckGuideVm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.face_check_guide_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = getViewModel(FaceCheckGuideVm::class.java)
        // A missing FROM extra becomes an empty string, which is also passed on to
        // PhoneNumberLoginAct.
        viewModel.initFrom(intent.getStringExtra(EXTRA_FROM) ?: "")

        val nameEdt = findViewById<EditText>(R.id.faceCheckName)
        val idEdt = findViewById<EditText>(R.id.faceCheckIdNumber)
        val next = findViewById<Button>(R.id.faceCheckNext)
        // One watcher serves both fields and always sends both current texts, untrimmed.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.updateIdCardInputState(nameEdt.text.toString(), idEdt.text.toString())
            }
        }
        nameEdt.addTextChangedListener(watcher)
        idEdt.addTextChangedListener(watcher)
        next.setOnClickListener {
            // Submission trims both values, while validation above sees them untrimmed.
            viewModel.submitIdCard(nameEdt.text.toString().trim(), idEdt.text.toString().trim())
        }

        // A null value counts as invalid, so the button stays disabled.
        viewModel.idCardInputValid.observe(this, Observer { next.isEnabled = it == true })
        // Any emission starts the face check, and the emitted value is not read.
        viewModel.idCardVerified.observe(this, Observer { requestFaceCheck() })
        // The liveness check itself starts once the SDK is ready for the token.
        viewModel.verifySuccess.observe(this, Observer { viewModel.megLiveManager.startDetect(viewModel) })
        // A false or null result leaves the user on this screen.
        viewModel.bindResult.observe(this, Observer { bound ->
            if (bound == true) {
                startActivity(PhoneNumberLoginAct.createIntent(this, viewModel.from))
                finish()
            }
        })
    }

    private fun requestFaceCheck() {
        PermissionUtils.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionUtils.PermissionResultListener { granted ->
                if (granted) {
                    // The name and number come from the view model, not from the edit texts.
                    // Nothing happens if either permission is refused.
                    viewModel.requestFaceToken(viewModel.idCardName, viewModel.idCardNumber)
                }
            }, false, false
        )
    }

    override fun pageId(): String = "p_face_check_guide"
}
