/*
 * Hosts a pop-up identity check in which the user types a name and ID number, grants camera and
 * storage access, and then goes through live face detection. Inputs and clicks go to
 * IdCardVerityViewModel, and the activity reacts through LiveData observers: the submit button's
 * state, a submit event that asks for permissions, a success event that starts detection, and a
 * user result that closes the page. The view model must be created and filled from the intent
 * before the views read its fields. The caller gets the verified User back as a RESULT_OK extra.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.app.utils.withMaxSizeEighth
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.db.user.profile.idCardName
import com.weltelor.x.db.user.profile.idCardNumber
import com.weltelor.x.login.user.verity.idcard.IdCardVerityViewModel
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.web.WebAct
import org.json.JSONObject
import widget.VDraweeView

class AloneIdCardVerityAct : BaseActivity() {

    private lateinit var viewModel: IdCardVerityViewModel
    private var pendingState: Boolean = false

    /**
     * Used as the page id for the submit-button click event, so that event is tracked under this
     * id.
     */
    override fun pageId() = "p_identification_popup"

    private val keyboardChangeListener: KeyboardChangeListener by lazy {
        KeyboardChangeListener.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.alone_face_verity)
        // initViewModel must run first because initViews reads fromSource and targetUser
        // from the view model.
        initViewModel()
        initViews()
        observeViewModel()
        // Runs after the observers are attached, so values the manager posts through the view
        // model already have a listener.
        viewModel.initMegLiveManager(savedInstanceState)
        // Tags page statistics with the same source code that the submit-click event sends.
        val pageExtras = JSONObject()
        pageExtras.put("new_identification_popup_from", viewModel.getFromCode())
        pageHelper.setPageExtras(pageExtras)
    }

    private fun initViewModel() {
        viewModel = getViewModel(IdCardVerityViewModel::class.java)
        // Key "FROM" matches createIntent; without it fromSource is null and initViews takes the
        // else branch.
        viewModel.fromSource = intent.getStringExtra("FROM")
        // Absent when createIntent got no user, so targetUser is then null.
        viewModel.targetUser = intent.getParcelableExtra(EXTRA_INTENT_USER)
    }

    private fun initViews() {

        findViewById<RelativeLayout>(R.id.aloneIdCardVerityClose).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.newAloneVerityGo).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_new_identification_popup_button", arrayMapOf("new_identification_popup_from" to viewModel.getFromCode()))
            // Passes the raw field text, untrimmed; the view model decides validity.
            viewModel.verifyIdCard(findViewById<EditText>(R.id.newAloneFaceVerityEditName).text.toString(), findViewById<EditText>(R.id.newAloneFaceVerityEditNumber).text.toString())
        }

        // Returns false so the touch still reaches the EditText for focus and the keyboard. The
        // autoStart check makes the edit-area event fire only once per time the flag is set.
        findViewById<EditText>(R.id.newAloneFaceVerityEditName).setOnTouchListener { _, _ ->
            if (viewModel.autoStart) {
                viewModel.autoStart = false
                EventTracker.sendModuleClick("p_identification_view", "e_identification_edit_area")
            }
            false
        }

        findViewById<EditText>(R.id.newAloneFaceVerityEditNumber).setOnTouchListener { _, _ ->
            if (viewModel.autoStart) {
                viewModel.autoStart = false
                EventTracker.sendModuleClick("p_identification_view", "e_identification_edit_area")
            }
            false
        }

        // Both watchers send the current text of both fields, so a change to either field
        // re-checks the pair; typing only a name keeps the decision tied to the empty number
        // field.
        findViewById<EditText>(R.id.newAloneFaceVerityEditNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                viewModel.updateSubmitEnabled(findViewById<EditText>(R.id.newAloneFaceVerityEditName).text.toString(), findViewById<EditText>(R.id.newAloneFaceVerityEditNumber).text.toString())
            }

        })
        findViewById<EditText>(R.id.newAloneFaceVerityEditName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                viewModel.updateSubmitEnabled(findViewById<EditText>(R.id.newAloneFaceVerityEditName).text.toString(), findViewById<EditText>(R.id.newAloneFaceVerityEditNumber).text.toString())
            }

        })

        // The second argument must appear inside the first string for the span to be placed;
        // tapping it opens the privacy page.
        findViewById<TextView>(R.id.aloneFaceVeritySecret).applyClickableSpan("实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》", "《隐私政策》",
                R.color.agreement) {
            startActivity(WebAct.createPrivacyIntent(this@AloneIdCardVerityAct))
        }
        // fromSource is matched against the companion constants. Sources without their own branch,
        // such as SOURCE_RECOMMEND_TIP, SOURCE_MY_FRAGMENT or a null source, share the else text.
        when (viewModel.fromSource) {
            SOURCE_GROUP -> {
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.avatar), R.drawable.verity_avatar_male)
                findViewById<TextView>(R.id.titleName).text = "牵手安全官"
                findViewById<TextView>(R.id.subText).text = "完成实名认证后，就可以在小组发帖、点赞和评论啦"
            }
            SOURCE_MASKED_PARTY -> {
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.avatar), R.drawable.verity_avatar_male)
                findViewById<TextView>(R.id.titleName).text = "牵手安全官"
                findViewById<TextView>(R.id.subText).text = "完成实名认证后，就可以跟大家一起聚会连麦啦"
            }
            SOURCE_RECOMMEND_BUTTON -> {
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.avatar), R.drawable.verity_avatar_male)
                findViewById<TextView>(R.id.titleName).text = "牵手安全官"
                findViewById<TextView>(R.id.subText).text = "已有2,010,817名用户通过了实名认证，在牵手安全交友"
            }
            SOURCE_SEND_LIKE, SOURCE_SEND_FLOWER -> {
                // Shows the avatar of the user passed in the intent
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.avatar), viewModel.targetUser.avatarUrl()?.let {
                    return@let it.withMaxSizeEighth()
                })
                findViewById<TextView>(R.id.titleName).text = "已实名，真实头像"
                findViewById<TextView>(R.id.subText).text = "我已通过实名认证，等你完成认证，我们才能聊天哦"
            }
            else -> {
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.avatar), R.drawable.verity_avatar_male)
                findViewById<TextView>(R.id.titleName).text = "牵手安全官"
                findViewById<TextView>(R.id.subText).text = "实名认证能保证大家真人和头像一致，认证后聊天才安全"
            }
        }
    }

    private fun observeViewModel() {

        // A disabled button is dimmed to 26% opacity instead of being hidden.
        viewModel.submitEnabled.observe(this, Observer {
            if (it) {
                findViewById<TextView>(R.id.newAloneVerityGo).isEnabled = true
                findViewById<TextView>(R.id.newAloneVerityGo).alpha = 1f
            } else {
                findViewById<TextView>(R.id.newAloneVerityGo).isEnabled = false
                findViewById<TextView>(R.id.newAloneVerityGo).alpha = 0.26f
            }
        })

        // Permissions are asked only after the view model accepts the submission, not when the
        // page opens.
        viewModel.submitEvent.observe(this, Observer {
            requestVerifyPermissions()
        })

        viewModel.successEvent.observe(this, Observer {
            // The view model itself is handed to the detector.
            viewModel.megLiveManager.startDetect(viewModel)
        })

        // The page closes only when the returned user has both an ID name and an ID number; if
        // either is null, nothing happens and the page stays open.
        viewModel.userResult.observe(this, Observer {
            ifAllNotNull(it.idCardName(), it.idCardNumber()) { _: String, _: String ->
                ToastUtil.showShortToast("认证信息已同步资料")
                val data = Intent().also { d ->
                    d.putExtra(EXTRA_ID_CARD_VERITY_USER, it)
                }
                setResult(Activity.RESULT_OK, data)
                finish()
                // Still runs after finish(), since finish only schedules the close.
                EventTracker.sendModuleView("p_identification_view", "e_identification_finish", arrayMapOf("identification_finish_from" to viewModel.fromSource))
            }
        })

        viewModel.faceCheckResult.observe(this, Observer {
            // Both buttons have empty actions, so the dialog only informs and the user stays on
            // the form.
            DialogHelper.showOkCancelDialog(this, it.title!!, "ARTIFICIAL_VERITY_ACT_FROM_ALONE",
                    it.content!!, {}, {})
                    .show()
            EventTracker.sendModuleView("p_identification_view", "e_identification_fail_popup")
        })
    }

    private fun requestVerifyPermissions() {
        // Storage and camera are asked for together, and one combined grant result decides the
        // branch.
        PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(isGranted: Boolean) {
                if (isGranted) {
                    viewModel.requestVerityToken()
                } else {
                    // A denial is reported to the view model with code 1 rather than retried.
                    viewModel.id_card_verity_failed(1)
                }
            }
        }, false, false)
        setPermissionCallback {}
    }

    companion object {
        const val EXTRA_INTENT_USER = "INTENT_USER"
        /**
         * Checked in onActivityResult to tell this flow's child result apart from others.
         */
        const val REQUEST_CODE_VERITY = 123

        const val SOURCE_SEND_LIKE = "FROM_SEND_LIKE"
        const val SOURCE_SEND_FLOWER = "FROM_SEND_FLOWER"
        const val SOURCE_GROUP = "FROM_GROUP"
        const val SOURCE_RECOMMEND_TIP = "FROM_RECOMMEND_TIP"
        const val SOURCE_RECOMMEND_BUTTON = "FROM_RECOMMEND_BUTTON"
        const val SOURCE_MY_FRAGMENT = "FROM_MY_FRAGMENT"
        const val SOURCE_MASKED_PARTY = "FROM_MASKED_PARTY"
        const val SOURCE_NEW_USER_DIALOG = "FROM_NEW_USER_DIALOG"
        const val SOURCE_LEAVE_NOTE = "FROM_LEAVE_NOTE"


        /**
         * The key under which the verified User is returned to the caller.
         */
        const val EXTRA_ID_CARD_VERITY_USER = "ALONE_ID_CARD_VERITY_EXTRA_USER"

        /**
         * The user extra is added only when it is non-null, so targetUser may be null on the
         * receiving side.
         */
        fun createIntent(context: Context, from: String, user: User? = null): Intent {
            return Intent(context, AloneIdCardVerityAct::class.java).apply {
                putExtra("FROM", from)
                if (user != null) {
                    putExtra(EXTRA_INTENT_USER, user)
                }
            }
        }

    }

    override fun finish() {
        super.finish()
        // Called right after super.finish() so the closing animation replaces the default one.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom)
        // Hides the keyboard that either field may have opened.
        hideSoftInput(findViewById<EditText>(R.id.newAloneFaceVerityEditName))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful child flow started with REQUEST_CODE_VERITY also closes this page. No
        // setResult is made here, so the caller receives any earlier result, or RESULT_CANCELED if
        // none was set.
        if (requestCode == REQUEST_CODE_VERITY && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
