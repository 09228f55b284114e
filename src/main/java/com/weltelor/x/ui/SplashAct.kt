/*
 * Runs the launch flow before handing off to the view model's navigation. Users who are not logged
 * in first confirm a privacy dialog once, then get a READ_PHONE_STATE request; logged-in users
 * skip both. The view model then decides whether to show an open-screen splash. A splash shows at
 * most once per two hours within one process, runs a three-second countdown and can be skipped or
 * tapped through. If the permission rationale appears, the flow pauses and resumes on the next
 * onResume.
 */
package com.weltelor.x.ui

import android.Manifest
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.galravan.photon.push.PhotonPushManager
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.data.SplashInfo
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.scheme.SchemeHelper
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.graphics.ColorUtils
import com.garvolia.common.android.j.prefs.BooleanPreference

import kotlinx.android.synthetic.main.activity_splash.*

class SplashAct : BaseActivity() {
    // Shared by every SplashAct instance in the process and reset when the process dies.
    companion object {
        /**
         * 一个时间间隔里只显示一次开屏
         */
        private const val SHOW_INTERVAL_MS = 2 * 60 * 60 * 1000L
        
        /**
         * Elapsed-realtime of the last splash shown; 0 means none has been shown in this process.
         */
        private var lastSplashTime = 0L
    }

    // Once set, the permission callback stops, and the flow continues from onResume instead.
    private var permissionDenied = false

    private var countDownTimer : CountDownTimer? = null
    private lateinit var viewModel : SplashViewModel
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-root launcher MAIN intent means the app's task already exists, so finishing
        // returns the user to it rather than restarting the flow.
        if (!isTaskRoot && intent != null) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(Intent.ACTION_MAIN, intent.action)) {
                finish()
                return
            }
        }
        StatusBarUtils.setupStatusBar(this)
        // Must be assigned before checkPrivacyPolicy, which uses the view model.
        viewModel = getViewModel(SplashViewModel::class.java)
        setContentView(R.layout.activity_splash)
        PhotonPushManager.getInstance().logPushClick(intent)
        checkPrivacyPolicy()
    }

    private var privacyDialog : AlertDialog? = null

    private var privacyPolicyPref: BooleanPreference = BooleanPreference("privacy_policy_dialog_showed", false)

    private fun checkPrivacyPolicy() {
        if (AccountRepository.checkLoginState()) {
            showSplashOrContinue()
            return
        }
        // The dialog keeps appearing until it is confirmed once; confirming stores true, reads the
        // channel from the clipboard and requests the permission.
        if (!privacyPolicyPref.get()!!) {
            if (privacyDialog != null && privacyDialog!!.isShowing) {
                return
            }
            privacyDialog = DialogHelper.showPrivacyConfirmDialog(this) {
                privacyPolicyPref.set(true)
                viewModel.readChannelFromClipboard()

                requestPhoneStatePermission()
            }
        } else {
            requestPhoneStatePermission()
        }
    }

    private fun requestPhoneStatePermission() {
        PermissionUtils.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_PHONE_STATE),
            object : PermissionUtils.PermissionResultListener {
                override fun onRationaleShown() {
                    permissionDenied = true
                }

                // The result is ignored, so the flow goes on whether the permission is granted or
                // denied.
                override fun onPermissionResult(result: Boolean) {
                    if (permissionDenied) {
                        return
                    }
                    showSplashOrContinue()
                }

            },
            false,
            false
        )
    }

    private fun showSplashOrContinue() {
        val now = SystemClock.elapsedRealtime()
        // Example: a splash shown at 1,000,000 ms and a relaunch at 5,000,000 ms give 4,000,000 ≤
        // 7,200,000, so the splash is skipped.
        if (lastSplashTime != 0L && now - lastSplashTime <= SHOW_INTERVAL_MS) {
            navigateNext()
            return
        }
        viewModel.checkSplash()
        // The pair's first value chooses between showing the splash and moving on; its second
        // value is the splash data.
        viewModel.splashLiveData.observe(LifecycleOwner { lifecycle }, Observer {
            if (it.first) {
                showSplash(it.second)
            } else {
                navigateNext()
            }
        })
    }

    private fun navigateNext() {
        // Cancelling first keeps a pending onFinish from navigating a second time.
        countDownTimer?.cancel()
        viewModel.navigateNext(this)
    }

    private fun showSplash(b : SplashInfo?) {
        // Recording the time here makes later launches within the interval skip the splash.
        lastSplashTime = SystemClock.elapsedRealtime()
        splash_layout.visibility = View.VISIBLE
        XApp.imageLoader.load(splash_image, b?.backgroundURL)
        // An unparsable colour is ignored and leaves the default background.
        b?.backgroundColor?.let { it ->
            try {
                splash_image.setBackgroundColor(ColorUtils.parseColor(it))
            } catch (e : Exception) {

            }
        }
        splash_image.setOnClickListener {
            // Only redirectType 1 opens schemaURL in WebAct; any other type just logs the click.
            if (b?.redirectType == 1) {
                b.schemaURL?.let { it ->
                    countDownTimer?.cancel()
                    viewModel.startAndFinish(this, SchemeHelper.createOriginIntent(this, WebAct.createIntent(this, it)))
                }
            }
            EventTracker.sendModuleClick(pageId(), "e_open_screen", arrayMapOf("open_screen_activity_name" to b?.name))
        }
        to_next.setOnClickListener {
            navigateNext()
            EventTracker.sendModuleClick(pageId(), "e_open_screen_skip")
        }
        countDownTimer = object : CountDownTimer((3000).toLong(), 1000) {
            override fun onTick(millisUntilFinished : Long) {
                // Rounds the remaining time up to whole seconds: 2999 ms gives 3, 1999 gives 2 and
                // 999 gives 1.
                val count = (millisUntilFinished - 1) / 1000 + 1
                if (count > 0) {
                    to_next.text = "跳过 $count"
                }
            }

            override fun onFinish() {
                navigateNext()
            }
        }
        countDownTimer?.start()
        EventTracker.sendModuleView(pageId(), "e_open_screen", arrayMapOf("open_screen_activity_name" to b?.name))
    }

    override fun pageId() : String {
        return "p_startup"
    }

    override fun onDestroy() {
        // Stops the timer so it cannot navigate after the activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }


    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // onCreate already started the flow, so skipping the first resume keeps it from running
        // twice.
        if (firstResume) {
            firstResume = false
            return
        }
        if (permissionDenied) {
            showSplashOrContinue()
        }
    }
}
