/*
 * Shows the signed-in user's ID-card verification status and offers two routes: self-service ID
 * verification or a manual review entry. onCreate builds the view model and page extras, wires the
 * views, then observes the current user; a verified user gets a locked "done" card. An unverified
 * user triggers a combined observer over the face-verification and audit results, which picks
 * between the verifying, rejected and plain unverified layouts. combinedStatus holds that one
 * combined LiveData so it can be dropped or replaced. Results from the launched screens either
 * pass a verified user back to the caller or switch to the verifying layout.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityAct
import com.weltelor.x.network.api.body.hasRejectReason
import com.weltelor.x.network.api.body.isVerified
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.j.prefs.StringPreference
import kotlinx.android.synthetic.main.alone_face_verity_guide.*
import org.json.JSONObject
import widget.VButton
import java.util.Collections

class AloneIdCardVerityGuideAct : BaseActivity() {

    companion object {

        /**
         * Request codes that tell the two launched screens apart in onActivityResult.
         */
        const val REQUEST_IDCARD_VERITY = 1
        const val REQUEST_ARTIFICIAL_VERITY = 2
        /**
         * Values callers pass as the "FROM" extra; initViewModel copies the extra into
         * viewModel.sourceFrom.
         */
        const val FROM_MY_FRAGMENT_BANNER = "FROM_MY_FRAGMENT_BANNER"
        const val FROM_MY_FRAGMENT_ITEM = "FROM_MY_FRAGMENT_ITEM"
        const val FROM_MAIN_DIALOG = "FROM_MAIN_DIALOG"
        const val FROM_YA_HA_HA = "FROM_YA_HA_HA"
        const val FROM_BASE_INFO_TIP = "FROM_BASE_INFO_TIP"

        fun createIntent(context: Context, from: String): Intent {
            return Intent(context, AloneIdCardVerityGuideAct::class.java).apply {
                putExtra("FROM", from)
            }
        }
    }

    /**
     * initViewModel must run before observeCurrentUser, because that observer calls viewModel, and
     * reading the lateinit field before it is assigned throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alone_face_verity_guide)
        initViewModel()
        initViews()
        observeCurrentUser()
        viewModel.refreshUserAndAudit()
    }

    lateinit var viewModel: WriteMsgSourceViewModel

    /**
     * Holds the combined face/audit LiveData while the user is unverified, so later calls can
     * remove its observers. It is null once the user is verified.
     */
    private var combinedStatus: LiveData<*>? = null


    private fun initViewModel() {
        viewModel = getViewModel(WriteMsgSourceViewModel::class.java)
        viewModel.sourceFrom = intent.getStringExtra("FROM")

        // is_finish reflects UserRepository.currentUser at the moment the page opens, not later
        // updates: 1 if the ID card is already verified, else 0.
        val jsonObject = JSONObject()
        jsonObject.put("identification_view_from", viewModel.getSourceType())

        if (UserUtils.isIdCardVerified(UserRepository.currentUser)) {
            jsonObject.put("is_finish", 1)
        } else {
            jsonObject.put("is_finish", 0)
        }

        pageHelper.setPageExtras(jsonObject)

    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupPrivacyText()

        // The list is shuffled so the switcher starts in a different order each time the page
        // opens.
        val list = mutableListOf(
            "小雨 刚刚通过认证",
            "晴天白云 刚刚通过认证",
            "alex 刚刚通过认证",
            "星星 刚刚通过认证",
            "清风徐来 刚刚通过认证",
            "leo 刚刚通过认证",
            "山高水长 刚刚通过认证",
            "朵朵 刚刚通过认证",
            "sam 刚刚通过认证",
            "ABC 刚刚通过认证",
            "橙子味 刚刚通过认证",
            "东西南北 刚刚通过认证",
            "小猫咪 刚刚通过认证",
            "200 刚刚通过认证"
        )
        Collections.shuffle(list)
        findViewById<TextSwitchView>(R.id.textSwitcher).setResources(list)
        findViewById<TextSwitchView>(R.id.textSwitcher).setTextStillTime(1500)
        findViewById<VButton>(R.id.aloneFaceVerityBtn).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_identification_edit_button")
            // The sub-screen always gets "FROM_MY_FRAGMENT", whatever this page's own source was.
            startActivityForResult(AloneIdCardVerityAct.createIntent(this, "FROM_MY_FRAGMENT"), REQUEST_IDCARD_VERITY)
            overridePendingTransition(0, R.anim.fade_in)
        }
        findViewById<RelativeLayout>(R.id.artificialRoot).setOnClickListener {
            // Passes the face-verify result as currently cached, which may be null if it has not
            // loaded yet.
            startActivityForResult(ArtificialVerityAct.createIntent(this, "ARTIFICIAL_VERITY_ACT_FROM_ALONE_GUIDE", FaceVerifyRepository.getVerifyResultLiveData().value), REQUEST_ARTIFICIAL_VERITY)
        }
    }

    private fun setupPrivacyText() {
        val aloneFaceVeritySecret = findViewById<TextView>(R.id.aloneFaceVeritySecret)
        // Tapping the 《隐私政策》 part of the notice opens the privacy page in WebAct.
        aloneFaceVeritySecret.applyClickableSpan("实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》", "《隐私政策》", R.color.agreement) {
            startActivity(WebAct.createPrivacyIntent(this))
        }
    }

    /**
     * Resets the card and re-enables the verify button; shared by the user observer and the
     * rejected-audit branch.
     */
    private fun showUnverifiedState() {
        newTitleCard.setBackgroundResource(R.drawable.new_verity_title_bg_)
        newAloneVerityIcon.setBackgroundResource(R.drawable.verity_icon_idcard)
        newVeritySuccess.visibility = View.GONE
        newAloneVerityNumber.text = "未认证"

        aloneFaceVerityBtn.isEnabled = true
        aloneFaceVerityBtn.setTextColor(resources.getColor(R.color.white))
        aloneFaceVerityBtn.setBackgroundResource(R.drawable.new_alone_verity_btn)
        aloneFaceVerityBtn.setText(R.string.verity_now)
    }

    private fun observeCurrentUser() {
        UserRepository.getCurrentUserLiveData().observe(this, Observer { user ->
            newAloneAvatar.bindAvatar(UserUtils.getAvatarUrl(user)?.withSizeQuarter(), normal = true)
            newAloneName.text = UserUtils.getNickname(user)

            if (UserUtils.isIdCardVerified(user)) {
                newTitleCard.setBackgroundResource(R.drawable.new_verity_title_bg)
                newAloneVerityIcon.setBackgroundResource(R.drawable.verity_icon_idcard_)
                newVeritySuccess.visibility = View.VISIBLE
                newAloneVerityNumber.text = "${user.info?.realName} ${user.info?.idCard}"

                // Disables the button and drops the combined observer, so later face or audit
                // updates cannot switch the layout back.
                aloneFaceVerityBtn.isEnabled = false
                aloneFaceVerityBtn.setTextColor(resources.getColor(R.color.alone_idcard_verity))
                aloneFaceVerityBtn.setBackgroundResource(R.color.grey_white2)
                aloneFaceVerityBtn.setText(R.string.already_idcard_verity)
                combinedStatus?.removeObservers(this)
                combinedStatus = null

                artificialRoot.setVisibility(View.GONE)

            } else {
                // Every unverified user update rebuilds the combined observer and asks for fresh
                // face and audit data.
                showUnverifiedState()
                observeFaceAndAuditResult()
                viewModel.refreshVerifyAndAudit()
            }
        })
    }

    private fun observeFaceAndAuditResult() {
        // Removes the previous observer first, so repeated user updates never stack several
        // observers on this activity.
        combinedStatus?.removeObservers(this)
        val combined = combineLatest(
            FaceVerifyRepository.getVerifyResultLiveData(),
            AuditRepo.auditResultLiveData
        ) { faceResult, audit ->
            faceResult to audit
        }
        combinedStatus = combined
        combined.observe(this, Observer {

            val faceStatus = it.first
            val auditStatus = it.second
            // Decision order: a pending face check wins over everything. After that, no manual
            // attempts left only hides the red dot. A reject reason shows the manual entry.
            // Otherwise face verification decides whether the entry stays visible.
            if (faceStatus.needsFaceVerifyPending()) {
                showVerifyingState()
            } else {
                // A missing audit result defaults to 1, so it counts as having attempts left.
                // Example: null audit gives 1, which goes on to the reject check.
                val originTimesRemaining = auditStatus?.artificialRemainTimes ?: 1
                if (originTimesRemaining <= 0) {
                    // Only the red dot changes here; the button and the manual entry keep whatever
                    // state they already had.
                    artificialRedDot.setVisibility(View.GONE)
                } else {
                    if (auditStatus.hasRejectReason()) {
                        showUnverifiedState()

                        artificialRoot.setVisibility(View.VISIBLE)

                        // The red dot is shown only when both the face photo and the ID card photo are stored
                        val faceUrl = StringPreference("FACE_URL_" + AccountRepository.userId, "").get()
                        val idcardUrl =
                            StringPreference("ID_CARD_URL_" + AccountRepository.userId, "").get()
                        if (faceUrl.isNullOrEmpty() || idcardUrl.isNullOrEmpty()) {
                            artificialRedDot.setVisibility(View.GONE)
                        } else {
                            artificialRedDot.setVisibility(View.VISIBLE)
                        }
                    } else {
                        // Not rejected: a verified face hides the manual entry; otherwise the
                        // entry shows, without the dot.
                        if (faceStatus.isVerified()) {
                            artificialRoot.setVisibility(View.GONE)
                        } else {
                            artificialRedDot.setVisibility(View.GONE)
                            artificialRoot.setVisibility(View.VISIBLE)
                        }
                    }
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_IDCARD_VERITY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The user is passed back only when the sub-screen returned one. setResult
                    // only records it, and this screen stays open until it is finished.
                    val user = data.getParcelableExtra<User?>("ALONE_ID_CARD_VERITY_EXTRA_USER")
                    if (user != null) {
                        val intent = Intent()
                        intent.putExtra("ALONE_ID_CARD_VERITY_EXTRA_USER", user)
                        setResult(Activity.RESULT_OK, intent)
                    }
                }
            }
            REQUEST_ARTIFICIAL_VERITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Switches to the verifying layout at once, without waiting for the combined
                    // LiveData to report the new status.
                    showVerifyingState()
                }

            }
        }
    }

    /**
     * Changes only the manual entry and the button; the title card, avatar and red dot keep their
     * current state.
     */
    private fun showVerifyingState() {
        artificialRoot.setVisibility(View.GONE)
        aloneFaceVerityBtn.isEnabled = false
        aloneFaceVerityBtn.setTextColor(resources.getColor(R.color.alone_idcard_verity))
        aloneFaceVerityBtn.setBackgroundResource(R.color.grey_white2)
        aloneFaceVerityBtn.setText(R.string.idcard_verity_ing)
    }

    /**
     * Page id sent with the verify-button click event.
     */
    override fun pageId(): String {
        return "p_identification_view"
    }
}
