package com.weltelor.x.login.user.verity.face.act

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
import com.weltelor.x.permission.PermissionHelper
import com.weltelor.x.ui.ToastUtils
import com.weltelor.x.utils.IdCardUtils
import com.weltelor.x.web.WebAct
import v.VButton

class FaceVerityAct : BaseActivity(), com.megvii.meglive_sdk.g.a_2, com.megvii.meglive_sdk.g.b_2 {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, FaceVerityAct::class.java)
        }
    }

    private lateinit var viewModel: FaceVerityViewModel
    private lateinit var megLiveManager: com.megvii.meglive_sdk.h.a_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_verity)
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
                var age: Int = IdCardUtils.getAge(idNumber)
                if (age == -1) {
                    ToastUtils.show("身份信息不正确")
                } else if (age < 18) {
                    ToastUtils.show("未成年人不可注册")
                } else {
                    viewModel.setName(name)
                    viewModel.setIdNumber(idNumber)
                    requestCameraPermission()
                }
            } else {
                ToastUtils.show("身份信息不正确")
            }
        }
    }

    private fun initShieldImage() {
        val uri = Uri.Builder()
            .scheme("res")
            .path(R.drawable.face_verity_shield.toString())
            .build()
        val controller = com.facebook.drawee.a.a.c_2.a()
            .a(uri)
            .b(true)
            .i()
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
                startActivity(WebAct.agreementIntent(this@FaceVerityAct))
            }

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
        findViewById<TextView>(R.id.faceVeritySecret).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun updateNextButton() {
        val name = findViewById<EditText>(R.id.idCardNameEdt).text.toString()
        val idNumber = findViewById<EditText>(R.id.idCardNumberEdt).text.toString()
        findViewById<VButton>(R.id.verityNext).isEnabled = name.isNotBlank() && idNumber.isNotBlank()
    }

    private fun initMegLiveManager() {
        megLiveManager = com.megvii.meglive_sdk.h.a_2.a()
    }

    private fun observeViewModel() {
        viewModel.tokenData().observe(this, Observer {
            megLiveManager.a(this, it.value, "", "", this)
        })
        viewModel.verifySuccessData().observe(this, Observer {
            startActivity(MainAct.newIntent(this))
            finishAffinity()
        })
        viewModel.verifyFailData().observe(this, Observer {
            ToastUtils.show("")
        })
    }

    private fun requestCameraPermission() {
        PermissionHelper.request(this, arrayOf<String>(), object : PermissionHelper.PermissionCallback {
            override fun onPermissionResult(permissionGranted: Boolean) {
                if (permissionGranted) {
                    viewModel.fetchToken()
                }
            }
        }, false, false)
    }

    override fun a() {
        showLoading()
    }

    override fun a(token: String?, code: Int, message: String?) {
        hideLoading()
        // 1000 is the SDK's success code
        if (code == 1000) {
            ActivityScopeRunner.launch(ActivityScopeProvider.from(this)) {
                EventTracker.track("018")
                megLiveManager.a(0)
                megLiveManager.a(this)
            }
        } else {
            runOnUi {
                ToastUtils.show("")
            }
        }
    }

    override fun a(token: String?, code: Int, message: String?, extra: String?) {
        if (code == 1000 && token != null && extra != null) {
            viewModel.verify(token, extra)
        } else {
            runOnUi {
                ToastUtils.show("")
            }
        }
    }

    override fun onBackPressed() {
    }

    override fun pageId(): String {
        return "p_landingpage_identification_edit_view"
    }

}
