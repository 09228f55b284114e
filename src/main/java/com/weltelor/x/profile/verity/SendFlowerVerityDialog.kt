/*
 * Shows the real-name verification bottom sheet that appears when the user sends flowers to
 * another user. Init sets up the privacy link, the close button and the other user's avatar, and
 * titles the sheet with the current user's real name. The verify button starts ID-card
 * verification tagged FROM_SEND_FLOWER and logs a click with source code 2. The companion object
 * holds the popup source codes that the group and recommendation dialogs also read. As in those
 * dialogs, bus observers registered in init close the sheet and are removed on dismiss.
 */
package com.weltelor.x.profile.verity

import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.app.utils.withMaxSizeQuarter
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.verity_flower_dialog.*
import org.json.JSONObject

/**
 * otherUser supplies only the avatar; the title uses the current user from UserRepository instead.
 */
class SendFlowerVerityDialog(val act: BaseActivity, val otherUser: User) : BaseDialog() {
    override fun getPageName(): String {
        return "p_identification_popup"
    }

    override fun getPageExtras(): JSONObject {
        return JSONObject().put("new_identification_popup_from", POPUP_FROM_SEND_FLOWER)
    }

    override fun getLayoutRes(): Int {
        return R.layout.verity_flower_dialog
    }

    private var dismissObserver: Observer<Unit>? = null
    private var verifySuccessObserver: Observer<Unit>? = null

    override fun createDialog(): AppCompatDialog {
        return BottomSheetDialog(act)
    }

    init {
        veritySecretText.applyClickableSpan("实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》", "《隐私政策》", R.color.agreement) {
            act.startActivity(WebAct.createPrivacyIntent(act))
        }

        idCardVerityClose.setOnClickListener {
            dismiss()
        }
        // Uses the quarter-size URL variant, unlike the recommendation sheet. A null avatar URL
        // passes null to the loader unchanged.
        XApp.imageLoader
                .load(avatarOther,
                        UserUtils.getAvatarUrl(otherUser)?.withMaxSizeQuarter())
        verifyView.setOnClickListener {
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_SEND_FLOWER"))
            act.overridePendingTransition(0, R.anim.fade_in)
            // The click event reuses getPageName and the same source code as getPageExtras, so
            // page and click records line up.
            EventTracker.sendModuleClick(getPageName(), "e_new_identification_popup_button", arrayMapOf(Pair("new_identification_popup_from", POPUP_FROM_SEND_FLOWER)))
        }
        // The title template is filled with the current user's real name as UserUtils.getRealName
        // returns it.
        verityTitle.text = TextHelper.getFormattedString(R.string.real_name_verity_send_flower_text,
                UserUtils.getRealName(UserRepository.getCurrentUser()))

        // Either bus event, DISMISS_VERITY_DIALOG or VERITY_SUCCESS_BY_FACE, closes the sheet, and
        // only while it is showing.
        dismissObserver = Observer {
            if (isShowing()) {
                dismiss()
            }
        }
        LiveEventBus.get("DISMISS_VERITY_DIALOG", Unit::class.java).observeForever(dismissObserver!!)

        verifySuccessObserver = Observer {
            if (isShowing()) {
                dismiss()
            }
        }
        LiveEventBus.get("VERITY_SUCCESS_BY_FACE", Unit::class.java).observeForever(verifySuccessObserver!!)

        // Removing the observers here is needed because observeForever keeps them registered
        // regardless of any lifecycle.
        setOnDismissListener {
            dismissObserver?.let {
                LiveEventBus.get("DISMISS_VERITY_DIALOG", Unit::class.java).removeObserver(it)
            }
            verifySuccessObserver?.let {
                LiveEventBus.get("VERITY_SUCCESS_BY_FACE", Unit::class.java).removeObserver(it)
            }
        }
    }

    /**
     * Each value names where a verification popup was opened and is sent as
     * new_identification_popup_from. The group and recommendation dialogs read theirs from here,
     * so changing a value changes what they report.
     */
    companion object {
        const val POPUP_FROM_LIKE = 0
        const val POPUP_FROM_RECOMMEND_TIP = 1
        const val POPUP_FROM_SEND_FLOWER = 2
        const val POPUP_FROM_GROUP = 3
        const val POPUP_FROM_MASKED_PARTY = 4
    }

}
