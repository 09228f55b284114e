/*
 * A promotional dialog for masked party chat, filled from a PartyDialogResp. It shows the
 * description, how many users are already partying and the returned users' avatars, which appear
 * at staggered times. Tapping go records a click, checks verification and then chains three
 * repository calls: party info, entrance pre-check and room info. The result opens the group chat.
 * The delete button or a successful launch dismisses the dialog.
 */
package com.weltelor.x.masked_party.ui.enter

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.recommends.maskedparty.checkVerityAndRedirect
import com.weltelor.x.masked_party.data.PartyDialogResp
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.x.view.MaskedPartyView
import com.garvolia.common.android.rx.RxUtils
import kotlinx.android.synthetic.main.masted_party_guide_dialog.*
import org.json.JSONObject
import kotlin.random.Random

class PartyGuideDialog(val act: BaseActivity, val resp: PartyDialogResp): BaseDialog() {
    data class Model(
        val otherUser: User?
    ) {
    }

    /**
     * Lazy, so the four avatar views are first looked up when bindPartyInfo uses them, not when
     * the property is declared.
     */
    private val avatarList: ArrayList<MaskedPartyView> by lazy {
        arrayListOf(
            masted_party_guide_dialog_avatar_1,
            masted_party_guide_dialog_avatar_2,
            masted_party_guide_dialog_avatar_3,
            masted_party_guide_dialog_avatar_4
        )
    }

    override fun createDialog(): AppCompatDialog {
        return AlertDialog.Builder(act).create()
    }

    override fun getLayoutRes() = R.layout.masted_party_guide_dialog

    override fun getPageName() = "p_maskchat_ad_popup"

    override fun getPageExtras(): JSONObject = JSONObject()
        .apply {
            // Tags the page-view event so it counts as a popup the app opened by itself.
            put("tooltips_trigger_mode", "active")
        }

    @SuppressLint("SetTextI18n")
    private fun bindPartyInfo() {
        resp.apply {
            masted_party_guide_dialog_title.text = this.desc
            // A count of zero hides the line entirely; a count of 3 shows it with 3 inserted into
            // the message.
            if (this.partyNum == 0) {
                masted_party_guide_dialog_content.visibility = View.GONE
            } else {
                masted_party_guide_dialog_content.visibility = View.VISIBLE
                masted_party_guide_dialog_content.text = "已经有${this.partyNum}个小伙伴正在聚会"
            }

            // The user at index i goes to avatar slot i. A random delay from 0 to 419 ms staggers
            // when each avatar appears.
            this.showUsers?.forEachIndexed { idx, data ->
                avatarList[idx]?.showWithDelay(avatarUrl = data.avatar, tagText = data.userLabel, delay = Random.nextInt(420).toLong())
            }
        }
    }

    init {
        this.setOnShowListener {  }
        this.setOnDismissListener {  }
        bindClickListeners()
        bindPartyInfo()
    }

    private fun bindClickListeners() {
        masted_party_guide_dialog_avatar.setImageUrl(UserUtils.avatarUrl(UserRepository.getCurrentUser()))
        masted_party_guide_dialog_go.setOnClickListener {
            // The click is tracked with the party size before the verification check, so it is
            // counted even when the user is redirected.
            EventTracker.sendModuleClick(getPageName(), "e_maskchat_adpopup_enter_chatroom", arrayMapOf(
                "maskchat_chatroom_user_number" to resp.partyNum
            ))
            // A true result means verification sent the user elsewhere, so no party requests are
            // made.
            if (checkVerityAndRedirect(act)) return@setOnClickListener
            // Stores the id from the first step for the room request, because the second flatMap
            // receives only the pre-check result; a null id becomes an empty string.
            var partyId = ""
            // Fetch the party, pre-check entrance, then load the room and open the chat
            MaskedPartyRepo.fetchPartyInfo()
                .flatMap {
                    partyId = it.partyId ?: ""
                    MaskedPartyRepo.fetchEntrancePreCheck(it.partyId ?: "")
                }
                .flatMap {
                    MaskedPartyRepo.fetchRoomInfo(partyId)
                }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    // On success the chat opens with the room info and party id, then the dialog
                    // closes. On error the dialog stays open and the failure goes to
                    // ErrorHandler2.
                    MaskGroupChatAct.launch(act, it, partyId)
                    dismiss()
                }, {
                    ErrorHandler2.handleDefault(it)
                })
        }
        masted_party_guide_dialog_delete.setOnClickListener {
            dismiss()
        }
    }
}
