/*
 * Shows the real-name verification prompt used when liking another user. It displays that user's
 * avatar, and its title is filled in with the current user's display name. The button opens
 * ID-card verification tagged "FROM_SEND_LIKE" and logs a click with the like source. The init
 * block fills the views, then registers forever-observers on "DISMISS_VERITY_DIALOG" and
 * "VERITY_SUCCESS_BY_FACE". After that it sets a dismiss listener that removes those observers, so
 * the bus stops closing this dialog once it has been dismissed.
 */
package com.weltelor.x.profile.verity

import androidx.appcompat.app.AppCompatDialog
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
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.verity_like_dialog.*
import org.json.JSONObject

class VerityLikeDialog(
    val act: BaseActivity,
    val otherUser: User
) : BaseDialog() {

    override fun createDialog(): AppCompatDialog {
        return BottomSheetDialog(act)
    }

    /**
     * Held so the dismiss listener set in init can unregister exactly these observers.
     */
    private var dismissObserver: Observer<Unit>? = null
    private var faceSuccessObserver: Observer<Unit>? = null

    init {
        setupDialog()
        observeDismissEvents()

        // This is registered after observeDismissEvents, so both fields are already set when the
        // listener reads them.
        setOnDismissListener {
            dismissObserver?.let { observer ->
                LiveEventBus
                    .get("DISMISS_VERITY_DIALOG", Unit::class.java)
                    .removeObserver(observer)
            }
            faceSuccessObserver?.let { observer ->
                LiveEventBus
                    .get("VERITY_SUCCESS_BY_FACE", Unit::class.java)
                    .removeObserver(observer)
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.verity_like_dialog

    override fun getPageName(): String = "p_identification_popup"

    private fun setupDialog() {
        veritySecretText.applyClickableSpan(
            "实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》",
            "《隐私政策》",
            R.color.agreement
        ) {
            act.startActivity(
                WebAct.createPrivacyIntent(act)
            )
        }

        idCardVerityClose.setOnClickListener {
            dismiss()
        }

        // A null avatar URL skips the quarter-size rewrite, and null is passed straight to the
        // loader.
        XApp.imageLoader.load(
            avatarOther,
            UserUtils.getAvatarUrl(otherUser)?.let {
                ImageUrls.withMaxSizeQuarter(
                    it
                )
            }
        )
        verifyView.setOnClickListener {
            // Tags the verification flow as coming from a like, which matches POPUP_FROM_LIKE in
            // the click event and page extras.
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_SEND_LIKE"))
            act.overridePendingTransition(0, R.anim.fade_in)

            EventTracker.sendModuleClick(
                getPageName(),
                "e_new_identification_popup_button",
                mapOf(
                    "new_identification_popup_from" to SendFlowerVerityDialog.POPUP_FROM_LIKE
                )
            )
        }

        // The name placed into the formatted title is the current user's display name, not
        // otherUser's.
        verityTitle.text = TextHelper.getFormattedString(
            R.string.real_name_verity_like_text,
            UserUtils.getDisplayName(UserRepository.getCurrentUser())
        )
    }

    private fun observeDismissEvents() {
        // 用来接收通知，关闭对话框
        dismissObserver = Observer<Unit> {
            // The guard ignores events that arrive before the sheet is shown, since the observers
            // are registered at construction.
            if (isShowing()) {
                dismiss()
            }
        }.also {
            LiveEventBus
                .get("DISMISS_VERITY_DIALOG", Unit::class.java)
                .observeForever(it)
        }
        // 用来接收通知，人脸认证成功时关闭弹窗
        faceSuccessObserver = Observer<Unit> {
            if (isShowing()) {
                dismiss()
            }
        }.also {
            LiveEventBus
                .get("VERITY_SUCCESS_BY_FACE", Unit::class.java)
                .observeForever(it)
        }
    }

    override fun getPageExtras(): JSONObject {
        // Adds the like source, which separates this popup from the masked-party one in tracking
        // because both share a page name.
        return JSONObject().apply {
            put("new_identification_popup_from", SendFlowerVerityDialog.POPUP_FROM_LIKE)
        }
    }
}
