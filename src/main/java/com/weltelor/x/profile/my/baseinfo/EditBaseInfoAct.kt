/*
 * Hosts the base-info editing screen. An intent from createIntent carries a source tag, a User and
 * an optional AuditResp, which onCreate copies into BaseInfoViewModel before binding the view.
 * Edits from the view's BaseInfoModify callbacks and from the ID-card verification result are
 * written into the view model's user. On back, that user and the audit are returned as the result,
 * and the repository's LiveData decides whether a tappable verification hint is shown.
 */
package com.weltelor.x.profile.my.baseinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityGuideAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.my.ProfileEditViewModel
import com.weltelor.x.utils.image.applyClickableSpan
import kotlinx.android.synthetic.main.edite_profile_base_info_act.*

class EditBaseInfoAct : BaseActivity() {
    companion object {
        const val REQUEST_INPUT_CONTENT = 1
        const val REQUEST_ID_CARD_VERITY = 2
        
        const val FROM_MY_PROFILE = "FROM_MY_PROFILE"
        const val FROM_FILTER = "FROM_FILTER"
        
        const val EXTRA_USER = "EXTRA_USER"
        const val EXTRA_AUDIT = "EXTRA_AUDIT"
        
        /**
         * audit defaults to null, so that extra may be absent and initViewModel reads it back as a
         * nullable value.
         */
        fun createIntent(context: Context, user: User, from: String,audit: AuditResp?=null): Intent {
            val intent = Intent(context, EditBaseInfoAct::class.java)
            intent.putExtra("FROM", from)
            intent.putExtra(EXTRA_USER,user)
            intent.putExtra(EXTRA_AUDIT,audit)
            return intent
        }
    }
    
    private lateinit var viewModel: BaseInfoViewModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.edite_profile_base_info_act)
        
        // Without a source tag the screen finishes at once and views are never bound, since the
        // user would be unset.
        if (initViewModel()) {
            initViews()
            observeViewModel()
        } else {
            finish()
        }
    }
    
    // Fills the view model from the intent extras; false when no source was passed.
    private fun initViewModel(): Boolean {
        viewModel = getViewModel(BaseInfoViewModel::class.java)
        
        // The elvis return leaves user and saveProfileVM unassigned, which is why onCreate must
        // skip initViews in that case.
        viewModel.from = intent?.getStringExtra("FROM") ?: return false
        viewModel.user = intent.getParcelableExtra(EXTRA_USER)
        viewModel.audit = intent.getParcelableExtra(EXTRA_AUDIT)
        viewModel.saveProfileVM = getViewModel(ProfileEditViewModel::class.java)
        
        return true
    }
    
    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only the info part is bound here, while residence and marital status edits go to the
        // profile part through the view model setters.
        editProfileBaseInfo.bind(UserUtils.infoOf(viewModel.user),viewModel.audit)
        editProfileBaseInfo.baseInfoModify = object :BaseInfoView.BaseInfoModify{
            override fun onNicknameChanged(nike: String) {
                viewModel.setName(nike)
            }
    
            override fun onZodiacChanged(zodiac: String) {
                viewModel.setZodiac(zodiac)
            }
    
            override fun onHeightChanged(height: Int) {
                viewModel.setHeight(height)
            }
    
            override fun onMaritalChanged(marital: String) {
                viewModel.setMaritalStatus(marital)
            }
    
            override fun onResidenceChanged(residence: String) {
                viewModel.setResidence(residence)
            }
        }
    }
    
    private fun observeViewModel() {
        // The observer runs on each emission while the activity is at least started, so the hint
        // is re-evaluated whenever the current user changes.
        viewModel.userLiveData.observe(this,Observer {
            if (UserUtils.isVerified(it)) {
                basicVerity.visibility = View.GONE
            } else {
                basicVerity.visibility = View.VISIBLE
                basicVerity.applyClickableSpan(
                    "\u5982\u679c\u9700\u8981\u66f4\u6b63\u6027\u522b\u4e0e\u751f\u65e5\uff0c\u8bf7\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1",
                    "\u5b9e\u540d\u8ba4\u8bc1",
                    R.color.agreement
                ) {
                    startActivityForResult(
                        AloneIdCardVerityGuideAct.createIntent(this, "FROM_BASE_INFO_TIP"),
                        REQUEST_ID_CARD_VERITY
                    )
                }
            }
       })
    }
    
    override fun onBackPressed() {
        val intent = Intent()
        // The result is set before super.onBackPressed so the caller receives the edited user, and
        // RESULT_OK is sent even when nothing changed.
        intent.putExtra(EXTRA_USER, viewModel.user)
        intent.putExtra(EXTRA_AUDIT, viewModel.audit)
        setResult(Activity.RESULT_OK, intent)
        
        super.onBackPressed()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        when (requestCode) {
            REQUEST_INPUT_CONTENT -> {
                // The returned nickname goes only to the view's saveNickname, not to the view
                // model, and a missing extra is ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getStringExtra("INPUT_CONTENT")?.let {
                        editProfileBaseInfo.saveNickname(it)
                    }
                }
            }
            
            REQUEST_ID_CARD_VERITY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val user = data.getParcelableExtra<User>("ALONE_ID_CARD_VERITY_EXTRA_USER")
                    // Birth date and gender are applied independently, so a result carrying only
                    // one of them updates just that field in both the view and the view model.
                    user?.info?.birthDate?.let {
                        editProfileBaseInfo.applyBirthday(it)
                        viewModel.setBirthDate(it)
                    }
                    user?.info?.gender?.let {
                        editProfileBaseInfo.applyGender(it)
                        viewModel.setGender(it)
                    }
                }
            }
        }
    }
}
