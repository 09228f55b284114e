/*
 * Shows a bottom sheet that asks the current user to finish real-name verification, with a
 * privacy-policy link and an avatar picked by their gender. The button opens the ID-card
 * verification screen tagged "FROM_MASKED_PARTY" and logs a click. The init block wires the views
 * first, then registers forever-observers on the "DISMISS_VERITY_DIALOG" and
 * "VERITY_SUCCESS_BY_FACE" bus channels. Either event closes the sheet, and the dismiss listener
 * unregisters both observers.
 */
package com.weltelor.x.profile.verity

import androidx.appcompat.app.AppCompatDialog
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
import kotlinx.android.synthetic.main.masked_party_dialog.*
import org.json.JSONObject

class MaskedPartyVerityDialog(
    val act: BaseActivity
) : BaseDialog() {
    override fun createDialog(): AppCompatDialog = BottomSheetDialog(act)

    /**
     * Kept as fields so the dismiss listener can remove the same instances that setupDialog
     * registered; they stay null until setupDialog runs.
     */
    private var dismissObserver: Observer<Unit>? = null
    private var faceSuccessObserver: Observer<Unit>? = null

    init {
        inflateContentView()
        setupDialog()
    }


    override fun getLayoutRes(): Int = R.layout.masked_party_dialog

    /**
     * This page name is the same one VerityLikeDialog uses, so the two popups are told apart only
     * by the source value in the tracking extras.
     */
    override fun getPageName(): String = "p_identification_popup"

    private fun inflateContentView() {
        masked_party_dialog_secret.applyClickableSpan(
            "实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》",
            "《隐私政策》",
            R.color.agreement
        ) {
            // Tapping the "《隐私政策》" part of the sentence opens the privacy web page from the host
            // activity.
            act.startActivity(
                WebAct.createPrivacyIntent(act)
            )
        }

        masked_party_dialog_close.setOnClickListener {
            dismiss()
        }
        masked_party_dialog_avatar
            .setImageResource(
                if (UserUtils.isMale(UserRepository.getCurrentUser())) {
                    R.drawable.group_avatar_male
                } else {
                    R.drawable.group_avatar_female
                }
            )
        // The sheet is not dismissed here; it stays open until the user closes it or a bus event
        // arrives.
        masked_party_dialog_go.setOnClickListener {
            act.startActivity(
                AloneIdCardVerityAct.createIntent(
                    act,
                    "FROM_MASKED_PARTY"
                )
            )
            // An enter animation of 0 means the verification screen has no enter animation, while
            // fade_in is used as the exit animation of the current activity.
            act.overridePendingTransition(0, R.anim.fade_in)

            EventTracker.sendModuleClick(
                getPageName(),
                "e_new_identification_popup_button",
                mapOf(
                    "new_identification_popup_from" to SendFlowerVerityDialog.POPUP_FROM_MASKED_PARTY
                )
            )
        }
    }

    private fun setupDialog() {
        // 用来接收通知，关闭对话框
        dismissObserver = Observer<Unit> {
            // The observers are active from construction, before show, so this guard ignores an
            // event that arrives while the sheet is not visible.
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

        // Removing both observers on dismiss stops the bus from calling into this dialog after it
        // has closed.
        setOnDismissListener {
            dismissObserver?.let {
                LiveEventBus
                    .get("DISMISS_VERITY_DIALOG", Unit::class.java)
                    .removeObserver(it)
            }
            faceSuccessObserver?.let {
                LiveEventBus
                    .get("VERITY_SUCCESS_BY_FACE", Unit::class.java)
                    .removeObserver(it)
            }
        }
    }

    override fun getPageExtras(): JSONObject {
        return JSONObject().apply {
            put(
                "new_identification_popup_from",
                SendFlowerVerityDialog.POPUP_FROM_MASKED_PARTY
            )
        }
    }
}
