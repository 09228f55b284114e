/*
 * Debug screen of shortcuts: each button either opens another screen (introduction, ID-card and
 * face verification flows, simple info input) or calls an action on DebugToolVm. QR scanning
 * starts through the view model. Its result comes back through onActivityResult, which forwards a
 * decoded string to handleQrResult or shows a failure toast. onCreate sets the layout, then the
 * view model, then the click listeners.
 */
package com.weltelor.x.setting.yahaha

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.login.account.login.simpleinput.InfoSimpleInputAct
import com.weltelor.x.login.account.login.simpleinput.WelteLorInfoSimpleInputAct
import com.weltelor.x.login.user.info.introduce.IntroduceAct
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityAct
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil

class YahahaAct : BaseActivity() {


    private lateinit var viewModel: DebugToolVm

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, YahahaAct::class.java)
        }

        /**
         * onActivityResult matches this request code to recognise scan results.
         */
        const val REQUEST_CODE_SCAN = 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first because initViews looks up every button in it.
        setContentView(R.layout.activity_yahaha)
        initViewModel()
        initViews()
        initData()
    }

    private fun initViewModel() {
        viewModel = getViewModel(DebugToolVm::class.java)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<AppCompatButton>(R.id.trackingQrScan).setOnClickListener {
            viewModel.launchScanner(this)
        }
        findViewById<AppCompatButton>(R.id.introduce).setOnClickListener {
            // Requires a current user; the non-null assertion throws when there is none.
            startActivity(IntroduceAct.createIntent(this, UserRepository.getCurrentUser()!!, ""))
        }
        findViewById<AppCompatButton>(R.id.faceVerity).setOnClickListener {
            startActivity(RegisterIdCardVerityAct.createIntent(this))
        }
        findViewById<AppCompatButton>(R.id.fake).setOnClickListener {
            viewModel.applyFakeStatus()
        }
        findViewById<AppCompatButton>(R.id.aloneVerity).setOnClickListener {
            // FROM_YA_HA_HA marks this screen as the caller for the verification screens it opens.
            startActivity(AloneIdCardVerityAct.createIntent(this, "FROM_YA_HA_HA"))
        }
         findViewById<AppCompatButton>(R.id.artVerity).setOnClickListener {
            startActivity(ArtificialVerityAct.createIntent(this, "FROM_YA_HA_HA"))
        }
        findViewById<AppCompatButton>(R.id.unVerity).setOnClickListener {
            viewModel.clearIdentityVerification()
        }
        findViewById<AppCompatButton>(R.id.oneInfoSimpleAct).setOnClickListener {
            // Opened with a new, empty User rather than the current one.
            startActivity(InfoSimpleInputAct.newIntent(this,  User()))
        }
        findViewById<AppCompatButton>(R.id.weltelorSimpleAct).setOnClickListener {
            // Requires a current user, like the introduce button.
            startActivity(WelteLorInfoSimpleInputAct.IntentBuilder.createIntent(this,UserRepository.getCurrentUser()!!))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and results without data are ignored.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            data.extras?.let {
                // Bundle.getInt returns 0 when result_type is missing, so such a result matches
                // neither branch. Type 1 forwards result_string only when it is non-null; type 2
                // only shows a toast.
                if (it.getInt("result_type") == 1) {
                    it.getString("result_string")?.let { s ->
                        viewModel.handleQrResult(s)
                    }
                }
                if (it.getInt("result_type") == 2) {
                    ToastUtil.showShortToast("二维码扫描失败")
                }
            }
        }
    }


    private fun initData() {

    }
}
