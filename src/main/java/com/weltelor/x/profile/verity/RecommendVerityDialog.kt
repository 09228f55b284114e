/*
 * Shows the real-name verification bottom sheet that is reached from a recommendation tip, with
 * the other user's avatar. Init wires the privacy link, the close button and the verify button.
 * The verify button starts ID-card verification tagged FROM_RECOMMEND_TIP and logs the click with
 * source code 1. Forever observers for the dismiss and face-success bus events close the sheet,
 * and its dismiss listener removes them again.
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
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.app.utils.withMaxSizeEighth
import com.weltelor.x.web.WebAct
import kotlinx.android.synthetic.main.verity_introduce_dialog.*
import org.json.JSONObject

/**
 * otherUser is read only to load the avatar shown in the sheet.
 */
class RecommendVerityDialog(val act: BaseActivity, val otherUser: User) : BaseDialog() {
    override fun getPageName(): String {
        return "p_identification_popup"
    }

    override fun getPageExtras(): JSONObject {
        // Source code 1 comes from the shared constants, so the page extras and the click event at
        // 151 report the same value.
        return JSONObject().put("new_identification_popup_from", SendFlowerVerityDialog.POPUP_FROM_RECOMMEND_TIP)
    }

    override fun getLayoutRes(): Int {
        return R.layout.verity_introduce_dialog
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
        // If getAvatarUrl returns null, the safe call skips resizing and null is handed to the
        // loader.
        XApp.imageLoader
                .load(avatarOther,
                        UserUtils.getAvatarUrl(otherUser)?.withMaxSizeEighth())
        verifyView.setOnClickListener {
            // overridePendingTransition must follow startActivity immediately so the fade belongs
            // to this transition.
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_RECOMMEND_TIP"))
            act.overridePendingTransition(0, R.anim.fade_in)
            EventTracker.sendModuleClick(getPageName(), "e_new_identification_popup_button", arrayMapOf(Pair("new_identification_popup_from", SendFlowerVerityDialog.POPUP_FROM_RECOMMEND_TIP)))
        }

        // Both observers only call dismiss while the sheet is showing, so an event arriving after
        // closing does nothing.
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

        // Unregistering here balances the observeForever calls made in init; without it the bus
        // would keep holding these observers, and this dialog through them.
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
