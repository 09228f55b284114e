/*
 * Registration-flow identity check: the user types a name and ID number, then goes on to live face
 * detection. Watchers on both fields feed updateSubmitEnabled, and its submitEnabled result gates
 * the next button. submitEvent starts a camera and storage permission request; on grant a verity
 * token is requested, and successEvent then starts detection through megLiveManager. The skip
 * buttons, the back key and userResult all call jumpToMain. A keyboard listener slides the root
 * layout so the manual-review link stays above the keyboard.
 */
package com.weltelor.x.login.user.verity.idcard.register

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.user.verity.idcard.IdCardVerityViewModel
import com.weltelor.x.login.user.verity.idcard.alone.KeyboardChangeListener
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.dpToPx
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.util2.Strings
import kotlinx.android.synthetic.main.activity_face_verity.*

/**
 * 注册流程下的实人认证
 */
class RegisterIdCardVerityAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        // Order matters: the listeners and observers set up next read the lateinit viewModel, so
        // initViewModel must run first. initMegLiveManager gets the saved bundle, which is null on
        // a fresh start.
        setContentView(R.layout.activity_face_verity)
        initViewModel()
        initViews()
        observeViewModel()
        viewModel.initMegLiveManager(savedInstanceState)
    }

    private fun initViewModel() {
        viewModel = getViewModel(IdCardVerityViewModel::class.java)
        // fromSource is null if FROM is missing; createIntent always sets it to
        // FROM_REGISTER_VALUE.
        viewModel.fromSource = intent.getStringExtra("FROM")
    }

    // Lazy, so the listener is created from this activity when initViews first registers its
    // callback.
    private val keyboardChangeListener: KeyboardChangeListener by lazy {
        KeyboardChangeListener.create(this)
    }

    private fun initViews() {
        setupPrivacyText()
        setupFaceShield()

        // Visible by default when EXTRA_JUMP is absent; INVISIBLE rather than GONE keeps its
        // layout space.
        if (intent.getBooleanExtra(EXTRA_JUMP, true)) {
            faceVerityJump.visibility = View.VISIBLE
        } else {
            faceVerityJump.visibility = View.INVISIBLE
        }

        faceVerityJump.setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_identification_skip_button")
            jumpToMain()
        }

        faceVerityTitleJump.setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_identification_skip_button")
            jumpToMain()
        }

        // Each watcher rereads both fields, so the enabled state always reflects the current pair,
        // whichever field changed.
        idCardNameEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val name = idCardNameEdt.text.toString()
                val id = idCardNumberEdt.text.toString()
                viewModel.updateSubmitEnabled(name, id)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // autoStart works as a one-shot flag: the first touch on either field clears it and sends
        // the edit-area event once. Returning false leaves the touch to the EditText for focus and
        // cursor.
        idCardNumberEdt.setOnTouchListener { _, _ ->
            if (viewModel.autoStart) {
                viewModel.autoStart = false
                EventTracker.sendModuleClick(pageId(), "e_landingpage_identification_edit_area")
            }
            false
        }
        // Shares the same autoStart flag, so whichever field is touched first uses it up.
        idCardNameEdt.setOnTouchListener { _, _ ->
            if (viewModel.autoStart) {
                viewModel.autoStart = false
                EventTracker.sendModuleClick(pageId(), "e_landingpage_identification_edit_area")

            }
            false
        }
        // Same rule as the name watcher; change both together if the enable inputs change.
        idCardNumberEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val name = idCardNameEdt.text.toString()
                val id = idCardNumberEdt.text.toString()
                viewModel.updateSubmitEnabled(name, id)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        verityNext.setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_landingpage_identification_edit_button")
            val name = idCardNameEdt.text.toString()
            val id = idCardNumberEdt.text.toString()
            // Text is read at click time, not cached from the watchers.
            viewModel.verifyIdCard(name, id)
        }

        registerArtificialTv.setOnClickListener {
            startActivity(
                ArtificialVerityAct.createIntent(
                    this,
                    "ARTIFICIAL_VERITY_ACT_FROM_REGISTER"
                )
            )
        }
        keyboardChangeListener.setKeyboardListener(object :
            KeyboardChangeListener.KeyboardListener {
            // position[1] is the link's top in the window and r.bottom the bottom of the visible
            // frame. Example: top 1800, visible bottom 1200 with the keyboard up, 50dp = 150px at
            // 3x: 1800 - 1200 + 150 = 750, negated to -750, so the root moves up 750px and the
            // link sits 150px above the keyboard.
            override fun onKeyboardChanged(show: Boolean, height: Int) {
                val position = IntArray(2)
                val r = Rect()
                window.decorView.getWindowVisibleDisplayFrame(r)
                registerArtificialTv.getLocationInWindow(position)
                //注册人工审核 控件距离屏幕底部的位置
                var offset = (position[1] - r.bottom + 50.dpToPx())
                offset = -offset
                // On hide, animateLayoutShift ignores offset and reverses the last animator.
                if (show) {
                    animateLayoutShift(show, offset)
                } else {
                    animateLayoutShift(show, offset)
                }
            }

        })
    }

    private fun observeViewModel() {
        // The payload is ignored; any emission starts the permission request.
        viewModel.submitEvent.observe(this@RegisterIdCardVerityAct, Observer {
            requestPermissionsFromActivity()
        })
        viewModel.successEvent.observe(this@RegisterIdCardVerityAct, Observer {
            // viewModel itself is handed to the detector.
            viewModel.megLiveManager.startDetect(viewModel)
        })
        viewModel.userResult.observe(this@RegisterIdCardVerityAct, Observer {
            jumpToMain()
        })
        // Matches the title against the localized auth_fail text. A match shows the fixed failure
        // message; otherwise content is shown, or the generic manual-review string if content is
        // null.
        viewModel.faceCheckResult.observe(this@RegisterIdCardVerityAct, Observer {
            if (it.title == Strings.getString(R.string.auth_fail)) {
                val des = getString(R.string.auth_fail_user_artificial)
                ToastUtil.showShortToast(des)
            } else {
                val des = it.content ?: Strings.getString(R.string.user_artificial)
                ToastUtil.showShortToast(des)
            }
        })
        viewModel.submitEnabled.observe(this@RegisterIdCardVerityAct, Observer {
            // 0.26 alpha dims the button, and isEnabled blocks its clicks.
            verityNext.alpha = if (it) 1f else 0.26f
            verityNext.isEnabled = it
        })
    }

    private fun jumpToMain() {
        startActivityAndFinishSelf(MainAct.FACTORY.createMainIntent(App.me), true)
    }

    private fun requestPermissionsFromActivity() {
        // Both permissions are asked for together. A grant requests a verity token; a denial
        // reports failure with code 1.
        PermissionUtils.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        viewModel.requestVerityToken()
                    } else {
                        viewModel.id_card_verity_failed(1)
                    }
                }
            },
            false,
            false
        )
    }


    private fun setupFaceShield() {
        // Builds a local-resource URI from the drawable id so Fresco can load the shield and
        // autoplay it if it is animated.
        val uri = Uri.Builder()
            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(R.drawable.face_verity_shield.toString())
            .build()

        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .build()
        faceVerityShield.controller = controller
    }

    private fun setupPrivacyText() {

        // Only the bracketed privacy-policy title is clickable and coloured, and it opens the
        // privacy web page.
        faceVeritySecret.applyClickableSpan(
            "实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》",
            "《隐私政策》",
            R.color.agreement
        ) {
            startActivity(WebAct.createPrivacyIntent(this))
        }
    }

    // super is not called, so back always exits to the main screen after tracking.
    override fun onBackPressed() {
        EventTracker.sendModuleClick(pageId(), "e_register_backkey")
        jumpToMain()
    }

    override fun pageId(): String {
        return "p_landingpage_identification_edit_view"
    }


    companion object {
        const val FROM_REGISTER_VALUE = "FROM_REGISTER"
        const val EXTRA_JUMP = "JUMP"
        /**
         * isSkip defaults to true, matching the default read in initViews.
         */
        fun createIntent(context: Context, isSkip: Boolean = true): Intent {
            val intent = Intent(context, RegisterIdCardVerityAct::class.java)
            intent.putExtra(EXTRA_JUMP, isSkip)
            intent.putExtra("FROM", FROM_REGISTER_VALUE)
            return intent
        }
    }

    // Assigned in initViewModel; reading it before then throws.
    private lateinit var viewModel: IdCardVerityViewModel

    // Kept so the hide branch can reverse the last shift; while it is null, the safe call skips
    // the reverse.
    var animator: ValueAnimator? = null

    private fun animateLayoutShift(show: Boolean, offset: Int) {

        if (show) {
            // The light status bar flag needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

            // Animates an int from 0 to offset over 300 ms at constant speed. Each update writes
            // it to the root's translationY.
            animator = ObjectAnimator.ofInt(0, offset)
            animator?.duration = 300
            animator?.interpolator = IdentityInterpolator
            //这个listener用于显示toolbar
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    // Fades the toolbar in as the shift begins.
                    faceVerityToolBar.animate().alpha(1f).setDuration(300)
                        .start()

                }

            })
            animator?.addUpdateListener{
                val progress = it.animatedValue as Int
                faceVerityRoot.translationY = progress.toFloat()
            }

            animator?.start()
        } else {
            // Runs the last shift back toward 0, returning the root to its place. The window then
            // goes fullscreen immersive-sticky, and the toolbar fades out over the same 300 ms.
            animator?.reverse()
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            faceVerityToolBar.animate().alpha(0f).setDuration(300)
                .start()
        }


    }

}
