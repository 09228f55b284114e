/*
 * Shows another party member's profile in a bottom sheet dialog, with a voice connect action and a
 * report menu. Construction binds the click listeners and then starts a single user info fetch.
 * Its result, delivered on the main thread, decides which rows, tip and button are visible and
 * sets the sheet height. The connect button reads the current voice connection data from the
 * repository and, when it exists, opens the video chat screen. Any fetch error is reported and
 * closes the dialog.
 */
package com.weltelor.x.masked_party.ui.enter

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.findSchool
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.masked_party.data.VoiceCallData
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker.sendModuleClick
import com.weltelor.x.statistics.EventTracker.sendModuleView
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.toEducationLabel
import com.weltelor.x.utils.image.loadBlurredUrl
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.x.utils.image.setImageUrl
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.util3.CollectionUtil
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.masted_party_user_dialog.*
import org.json.JSONObject

/**
 * Constructor values feed both the analytics extras and the call screen. The source value is
 * passed to the fetch, which runs only once from init, so changing source later does not refetch.
 */
class MaskedPartyProfileDialog(
    val act: BaseActivity,
    private val partyId: String,
    val otherUid: Long,
    val avatar: String,
    val nickname: String,
    val isMale: Boolean,
    val isSelfProfile: Boolean = false,
    val isChatOccupied: Boolean = false,
    var source: String,
    val useBlurAvatar: Boolean = true
) : BaseDialog() {
    override fun getLayoutRes(): Int = R.layout.masted_party_user_dialog

    /**
     * The show listener in init looks up design_bottom_sheet, a view that belongs to this bottom
     * sheet dialog.
     */
    override fun createDialog(): AppCompatDialog = BottomSheetDialog(act, R.style.FullScreen_BottomDialogStyle)

    init {
        // After showing, the sheet container's background is made transparent so only the layout's
        // own background is drawn.
        setOnShowListener {
            val bottomSheetInternal: View = dialog.window!!.findViewById(R.id.design_bottom_sheet)
            bottomSheetInternal.setBackgroundResource(android.R.color.transparent)
        }
        setOnDismissListener {}
        // Listeners are bound before the fetch is subscribed. The fetch is registered through
        // addDisposable together with the dialog's other work.
        bindClickListeners()
        bindUserInfo()
    }

    data class Model(
        val otherUser: User?
    )

    override fun getPageName(): String {
        return "p_maskchat_chatroom_profile_popup"
    }

    /**
     * maskchat_chatroom_is_available is the inverse of isChatOccupied: an occupied chat gives 0
     * and a free chat gives 1.
     */
    override fun getPageExtras(): JSONObject {
        return JSONObject().apply {
            put(
                "tooltips_trigger_mode",
                "active"
            )
            put(
                "maskchat_chatroom_is_available",
                if (isChatOccupied) 0 else 1
            )
            put("other_uid", otherUid)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo() {
        // ioMainTransformer moves the result to the main thread before the views are touched. The
        // base info, education and home rows become visible only after a successful response.
        addDisposable(
            MaskedPartyRepo.fetchUserInfo(partyId, otherUid, source)
                .compose(RxUtils.ioMainTransformer())
                .subscribe(
                    { res ->
                        masted_party_user_dialog_base_info.isVisible =
                            true
                        masted_party_user_dialog_edu_root.isVisible =
                            true
                        masted_party_user_dialog_home_root.isVisible =
                            true

                        // The dial branch needs three things: canDial exactly true (null counts as
                        // false), a fetched gender that differs from the current user's, and a
                        // profile that is not the user's own. Because the comparison is nullable,
                        // a null gender on only one side counts as different, while null on both
                        // sides counts as equal.
                        if (res.canDial == true && res.info?.gender != UserRepository.getCurrentUser()?.info?.gender && !isSelfProfile) {
                            sendModuleView(
                                getPageName(),
                                "e_maskchat_chatroom_profile_popup_date",
                                arrayMapOf(
                                    "other_uid" to otherUid
                                )
                            )
                            masted_party_user_dialog_tip.isVisible =
                                true
                            masted_party_user_dialog_go.isVisible = true
                            masted_party_user_dialog_tip.text =
                                "连麦${(ConfigRepository.getInstance().getConfig()?.maskedPartyConfig?.setMatchingSeconds ?: 0) / 60}分钟解锁全部资料"
                            masted_party_user_dialog_root.updateLayoutParams {
                                // The taller 498dp sheet makes room for the tip and the button.
                                // The other branch uses 430dp.
                                height = dpToPx(498)
                            }
                            // The pronoun follows the fetched gender. Any value other than "male",
                            // including null, gives 她.
                            val hisOrHer = if ("male" == res.info?.gender) "他" else "她"
                            masted_party_user_dialog_go.text =
                                "和${hisOrHer}连麦"
                        } else {
                            // Without dial access, the tip shows the server message when there is
                            // one and is hidden otherwise. The connect button is always hidden in
                            // this branch.
                            if (res.msg.isNullOrEmpty()) {
                                masted_party_user_dialog_tip.isVisible =
                                    false
                            } else {
                                masted_party_user_dialog_tip.text =
                                    res.msg
                                masted_party_user_dialog_tip.isVisible =
                                    true
                            }

                            masted_party_user_dialog_go.isVisible =
                                false
                            masted_party_user_dialog_root.updateLayoutParams {
                                height = dpToPx(430)
                            }
                        }
                        // useBlurAvatar chooses between a blurred load and a plain load of the
                        // fetched avatar URL.
                        if (useBlurAvatar) {
                            masted_party_user_dialog_avatar.loadBlurredUrl(
                                res.info?.avatar?.image?.url ?: ""
                            )
                        } else {
                            masted_party_user_dialog_avatar.setImageUrl(
                                res.info?.avatar?.image?.url ?: ""
                            )
                        }
                        masted_party_user_dialog_name.text =
                            res.info?.name
                        // The base line joins age, zodiac and residence city with dots. The zodiac
                        // text is the second element of the pair that AddressData keys by the
                        // zodiac value.
                        masted_party_user_dialog_base_info.text =
                            "${res.info?.age} · ${AddressData.getZodiacSigns()[res.info?.zodiac]?.second} · ${
                                res.info?.life?.residence?.resolveCityName()
                            }"
                        val workplace = res.info?.job?.industry
                        val position = res.info?.job?.position
                        // If both industry and position are present, they are combined through
                        // info_link2. If neither is present, the row is hidden and the text is
                        // null. If only one is present, that one is shown alone; for example,
                        // industry only gives just the industry.
                        val workText = if (!workplace.isNullOrEmpty() && !position.isNullOrEmpty()) {
                            masted_party_user_dialog_work_root.isVisible =
                                true
                            TextHelper.getFormattedString(
                                R.string.info_link2,
                                workplace,
                                position
                            )
                        } else if (workplace.isNullOrEmpty() && position.isNullOrEmpty()) {
                            masted_party_user_dialog_work_root.isVisible =
                                false
                            null
                        } else {
                            masted_party_user_dialog_work_root.isVisible =
                                true
                            if (workplace.isNullOrEmpty()) position else workplace
                        }

                        // A null work text leaves the view unchanged, and the row is already
                        // hidden in that case.
                        workText?.let {
                            masted_party_user_dialog_base_info_work.text =
                                workText
                        }
                        // The school branch needs college-level education and a non-empty school,
                        // and then shows the school combined with the education label. Otherwise
                        // only the label is shown. The hometown line is built the same way in both
                        // branches.
                        if (res.info.isCollegeEducated && !res.info.findSchool().isNullOrEmpty()) {
                            masted_party_user_dialog_edu.text =
                                TextHelper.getFormattedString(
                                    R.string.info_link2,
                                    res.info.findSchool(),
                                    res.info?.education?.level?.toEducationLabel()
                                )
                            masted_party_user_dialog_home.text =
                                TextHelper.getFormattedString(
                                    R.string.profile_from,
                                    res.info?.life?.homeTown?.resolveCityName()
                                )

                        } else {
                            masted_party_user_dialog_edu.text =
                                res.info?.education?.level?.toEducationLabel()
                            masted_party_user_dialog_home.text =
                                TextHelper.getFormattedString(
                                    R.string.profile_from,
                                    res.info?.life?.homeTown?.resolveCityName()
                                )
                        }
                    }, {
                        // An error goes through the default handler and then closes the dialog, so
                        // a profile with nothing filled in is not left open.
                        ErrorHandler2.handleDefault(it)
                        dismiss()
                    }
                )
        )
    }

    private fun bindClickListeners() {
        /** 连麦 **/
        masted_party_user_dialog_go.setOnClickListener {
            // The click is logged under the same element id as the view event that is sent when
            // the button is shown.
            sendModuleClick(
                getPageName(),
                "e_maskchat_chatroom_profile_popup_date",
                arrayMapOf(
                    "other_uid" to otherUid
                )
            )
            // If the repository has no connect voice info, the tap does nothing. Otherwise the
            // dialog closes first and the call screen starts. Nickname, gender and avatar come
            // from the constructor, not from the fetched profile; room, channel and token come
            // from the repository data.
            MaskedPartyRepo.getConnectVoiceInfo()?.let { data ->
                dismiss()
                MaskedPartyVideoChatAct.start(
                    act,
                    VoiceCallData(
                        true,
                        otherUid,
                        nickname,
                        isMale,
                        avatar,
                        data.peerRoomId,
                        partyId,
                        data.channelName,
                        data.agoraToken
                    )
                )
            }
        }

        // Close only dismisses the dialog; no event is logged.
        masted_party_user_dialog_close.setOnClickListener {
            dismiss()
        }

        /** 举报 **/
        masted_party_user_dialog_more.setOnClickListener {
            // The menu is a list of label and action pairs holding one report entry. The item
            // callback runs the action at the tapped position, so each label and its action share
            // the same index.
            val data =
                CollectionUtil.newArrayList(
                    CollectionUtil.newPair(
                        act.getString(R.string.menu_report),
                        Runnable {
                            // The report intent is built with App.me and the other user's uid,
                            // then started from the host activity.
                            act.startActivity(
                                ReportGuideAct.newIntent(
                                    App.me,
                                    otherUid
                                )
                            )
                        }
                    )
                )

            act.dialogBuilder()
                .setItemList(CollectionUtil.mapList(data) { it.first })
                .setItemCallback { _, _, position, _ ->
                    data[position].second?.run()
                }
                .show()
        }
    }
}
