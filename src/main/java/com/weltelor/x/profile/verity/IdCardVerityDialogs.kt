/*
 * Builds and shows ID-card verification prompts, and gates an action on verification status. Both
 * dialog builders inflate a layout, fill it from the current user in UserRepository, link the
 * privacy-policy text to WebAct, wire close and verify buttons, then show the dialog, send a view
 * event to EventTracker and return the already-shown dialog. Each verify button opens
 * AloneIdCardVerityAct with a source string and suppresses the default enter animation.
 * showVerityIfNeeded either lets the caller continue or shows a toast or launches verification,
 * and its result tells the caller which happened.
 */
package com.weltelor.x.profile.verity

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.utils.image.applyClickableSpan
import com.weltelor.app.utils.withMaxSizeFull
import com.weltelor.x.view.AvatarView
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.util2.Strings

object IdCardVerityDialogs {

    //强制
    @JvmStatic
    fun showForceVerityDialog(
        act: BaseActivity,
        other: User,
        selfRequire: Boolean
    ): AlertDialog {
        val view = LayoutInflater.from(act).inflate(R.layout.force_verity_id_card_dialog, null)
        val firstTextView = view.findViewById<TextView>(R.id.firstTextView)
        val avatarMe = view.findViewById<AvatarView>(R.id.avatarMe)
        val avatarOther = view.findViewById<AvatarView>(R.id.avatarOther)
        val verityName = view.findViewById<TextView>(R.id.verityName)
        val closeButton = view.findViewById<ImageView>(R.id.closeButton)
        val verityButton = view.findViewById<TextView>(R.id.verityButton)
        val verityLayout1 = view.findViewById<LinearLayout>(R.id.verityLayout1)
        val verityLayout2 = view.findViewById<LinearLayout>(R.id.verityLayout2)
        val peopleImage = view.findViewById<ImageView>(R.id.peopleImage)

        val subTextView1 = view.findViewById<TextView>(R.id.subTextView1)
        val dialogCard = AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle).setView(view).create()
        // The safe call applies withMaxSizeFull only to a non-null URL, so a user without an
        // avatar URL passes null to bindAvatar, and blurring follows UserUtils.shouldBlurAvatar.
        avatarMe.bindAvatar(UserUtils.avatarUrl(UserRepository.getCurrentUser())?.withMaxSizeFull(), UserUtils.shouldBlurAvatar(UserRepository.getCurrentUser()))

        avatarOther.bindAvatar(UserUtils.avatarUrl(other)?.withMaxSizeFull(), UserUtils.shouldBlurAvatar(other))

        val faceVeritySecret = "实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》"
        firstTextView.applyClickableSpan(
            faceVeritySecret,
            "《隐私政策》", R.color.agreement
        ) {
            act.startActivity(WebAct.createPrivacyIntent(act))
        }
        // When selfRequire is true, only verityLayout1 is shown and its subtitle gets a pronoun
        // chosen from UserUtils.isFemale(other); when false, only verityLayout2 is shown.
        if (selfRequire) {
            verityLayout1.visibility = View.VISIBLE
            verityLayout2.visibility = View.GONE
            subTextView1.text = act.getString(
                R.string.vertify_force_sub_title1,
                if (UserUtils.isFemale(other)) "他" else "她"
            )
        } else {
            verityLayout1.visibility = View.GONE
            verityLayout2.visibility = View.VISIBLE
        }

        // The banner follows the current user's gender, not the other user's.
        peopleImage.setImageResource(if (UserUtils.isFemale(UserRepository.getCurrentUser())) R.drawable.verity_id_card_banner_female else R.drawable.verity_id_card_banner_male)




        // Touches outside the dialog are ignored, so the user must close it with the close button.
        dialogCard.setCanceledOnTouchOutside(false)


        closeButton.setOnClickListener {
            dialogCard.dismiss()
        }
        verityButton.setOnClickListener {
            // The enter animation is set to 0, which means none, while the current activity uses
            // fade_in as its exit animation.
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_MAIN_DIALOG"))
            //去掉原来的界面切换动画
            act.overridePendingTransition(0, R.anim.fade_in)
            EventTracker.sendModuleClick("p_recommend_view", "e_recommend_identification_button", arrayMapOf("recommend_identification_button_scene" to (if (selfRequire) 0 else 1)))

        }
        // The show listener runs after show() and tags the dialog's positive button with a marker
        // string.
        dialogCard.setOnShowListener {
            dialogCard.getButton(DialogInterface.BUTTON_POSITIVE)
                .apply {
                    tag = "VERITY_DISABLE_CLOSE_DIALOG_TAG"
                }
        }
        // The name line combines the other user's nickname with the same gender-based pronoun used
        // in the subtitle.
        verityName.text = act.getString(
            R.string.vertify_force_name,
            UserUtils.getNickname(other),
            if (UserUtils.isFemale(other)) "他" else "她"
        )
        dialogCard.show()
        // This is sent after show(), so it is logged only once the dialog is actually displayed,
        // with 0 for the self-required case and 1 otherwise.
        EventTracker.sendModuleView("p_recommend_view","e_recommend_identification_popup", arrayMapOf("popup_show_time" to (if (selfRequire) 0 else 1)))
        return dialogCard
    }

    //非强制
    @JvmStatic
    fun showNotForceVerityDialog(
        act: Activity,
        force: Boolean = false,
    ): AlertDialog {
        val view = LayoutInflater.from(act)
            .inflate(R.layout.not_force_verity_id_card_dialog3, null)
        val peopleImage = view.findViewById<ImageView>(R.id.peopleImage)
        val textContent = view.findViewById<TextView>(R.id.textContent)
        val verityButton = view.findViewById<TextView>(R.id.verityButton)
        val closeButton = view.findViewById<ImageView>(R.id.closeButton)

        val firstTextView = view.findViewById<TextView>(R.id.firstTextView)
        val dialogCard = AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle).setView(view)
            .create()
        val me = UserRepository.getCurrentUser()
        peopleImage.setImageResource(if (UserUtils.isFemale(me)) R.drawable.verity_id_card_banner_female else R.drawable.verity_id_card_banner_male)
        // The subtitle placeholder is filled with 女 or 男, taken from the current user's gender.
        textContent.text = act.getString(
            R.string.vertify_force_sub_title3,
            if (UserUtils.isFemale(me)) "女" else "男"
        )


        closeButton.setOnClickListener {
            dialogCard.dismiss()
        }
        verityButton.setOnClickListener {
            if (force) {
                dialogCard.dismiss()
            }
            act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_MAIN_DIALOG"))
            //去掉原来的界面切换动画
            act.overridePendingTransition(0, R.anim.fade_in)
            // Unlike the forced dialog, the scene is always 1 here, and popup_show_time below is
            // also always 1.
            EventTracker.sendModuleClick("p_recommend_view", "e_recommend_identification_button", arrayMapOf("recommend_identification_button_scene" to 1))
        }

        val faceVeritySecret = "实名认证需要收集你的姓名、身份证号并采集面部信息，详见《隐私政策》"
        firstTextView.applyClickableSpan(
            faceVeritySecret,
            "《隐私政策》", R.color.agreement
        ) {
            act.startActivity(WebAct.createPrivacyIntent(act))
        }

        dialogCard.setOnShowListener {
            dialogCard.getButton(DialogInterface.BUTTON_POSITIVE)
                .apply {
                    tag = "VERITY_DISABLE_CLOSE_DIALOG_TAG"
                }
        }
        dialogCard.setCanceledOnTouchOutside(false)
        dialogCard.show()
        EventTracker.sendModuleView("p_recommend_view","e_recommend_identification_popup", arrayMapOf("popup_show_time" to 1))
        return dialogCard
    }

    //false表示可以走后续流程 ， true 表示需要调用者 return外面拦截
    fun showVerityIfNeeded(activity: BaseActivity): Boolean {
        // When verification is required, the caller may continue only if the ID card is already
        // verified. Otherwise it gets a pending toast and a result of true.
        if (UserUtils.isVerityRequired(UserRepository.getCurrentUser())) {
            if (!UserUtils.isIdCardVerified(
                    UserRepository.getCurrentUser()
                )) {
                ToastUtil.showShortToast(Strings.getString(R.string.verity_padding)
                )
            } else {
                return false
            }
        } else {
            // LiveData.value reads the last posted result without observing, and it is null if
            // nothing has been posted yet.
            val value = FaceVerifyRepository.getVerifyResultLiveData().value

            // A pending face-verify result gets a toast instead of opening a second verification
            // screen.
            if (value.needsFaceVerifyPending()) {
                ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
            } else {
                // If no face-verify result is pending, the user is sent to verification tagged
                // with the FROM_LEAVE_NOTE source.
                activity.startActivity(
                    AloneIdCardVerityAct.createIntent(activity,"FROM_LEAVE_NOTE")
                )
                //去掉原来的界面切换动画
                activity.overridePendingTransition(0, R.anim.fade_in)
            }
        }
        // Every path reaches here except the required-and-verified case. For example, a user with
        // verification not required and no pending result gets the verification screen and true.
        return true
    }

}
