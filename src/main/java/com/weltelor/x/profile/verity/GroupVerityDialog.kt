/*
 * Shows a bottom-sheet prompt, opened from a group context, that asks the current user to complete
 * real-name identity verification. All wiring happens in init. The privacy notice gets a tappable
 * policy link, and the avatar and body text are picked from the current user's gender. The verify
 * button launches the ID-card verification screen and logs a click event. Two forever observers on
 * the event bus close the sheet when a dismiss or face-verification-success event arrives, and the
 * dismiss listener unregisters them.
 */
package com.weltelor.x.profile.verity

import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.verity_group_dialog.*
import org.json.JSONObject

class GroupVerityDialog(val act: BaseActivity) : BaseDialog() {
    override fun getPageName(): String {
        return "p_identification_popup"
    }

    override fun getPageExtras(): JSONObject {
        // Analytics extras carry the group source code, 3, taken from the constants in
        // SendFlowerVerityDialog, so every group popup reports the same source.
        return JSONObject().put("new_identification_popup_from", SendFlowerVerityDialog.POPUP_FROM_GROUP)
    }

    override fun getLayoutRes(): Int {
        return R.layout.verity_group_dialog
    }

    private var dismissObserver: Observer<Unit>? = null
    private var verifySuccessObserver: Observer<Unit>? = null

    override fun createDialog(): AppCompatDialog {
        // The sheet is built on the activity passed in, which is also used to launch the policy
        // page and the verification screen.
        return BottomSheetDialog(act)
    }

    init {
        veritySecretText.applyClickableSpan("实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》", "《隐私政策》", R.color.agreement) {
            act.startActivity(WebAct.createPrivacyIntent(act))
        }

        idCardVerityClose.setOnClickListener {
            dismiss()
        }
        // A male current user sees the male group avatar; every other case, including an isMale
        // result of false, gets the female one.
        avatarOther.setImageResource(
                if (UserUtils.isMale(UserRepository.getCurrentUser()))
                    R.drawable.group_avatar_male
                else
                    R.drawable.group_avatar_female
        )
        verifyView.setOnClickListener {
            // "FROM_GROUP" tells the verification screen where the flow began.
            // overridePendingTransition is called right after startActivity so the fade applies to
            // this launch.
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_GROUP"))
            act.overridePendingTransition(0, R.anim.fade_in)
            EventTracker.sendModuleClick(getPageName(), "e_new_identification_popup_button", arrayMapOf(Pair("new_identification_popup_from", SendFlowerVerityDialog.POPUP_FROM_GROUP)))
        }

        // The template is filled with the opposite gender's label: a male user gets 女生, everyone
        // else gets 男生.
        textContent.text = TextHelper.getFormattedString(R.string.real_name_verity_group_text,
                if (UserUtils.isMale(UserRepository.getCurrentUser())) {
                    "女生"
                } else {
                    "男生"
                })

        // observeForever ignores lifecycle, so this observer stays registered until the dismiss
        // listener removes it. The isShowing check keeps a bus event from dismissing a sheet that
        // is already closed.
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

        // This is the only place the two bus observers are detached, so every closing path must go
        // through dismiss.
        setOnDismissListener {
            dismissObserver?.let {
                LiveEventBus.get("DISMISS_VERITY_DIALOG", Unit::class.java).removeObserver(it)
            }
            verifySuccessObserver?.let {
                LiveEventBus.get("VERITY_SUCCESS_BY_FACE", Unit::class.java).removeObserver(it)
            }
        }

    }

}
