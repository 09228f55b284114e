package com.weltelor.x.wallet.dialog

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garvolia.common.android.rx.RxUtils
import com.weltelor.app.R
import com.weltelor.app.utils.ClipboardHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.notification.leavenote.LeaveNoteDialog
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import java.nio.charset.StandardCharsets

/**
 * Invites friends for coins: it asks the server for the user's invitation link and copies it to
 * the clipboard as the share code that BaseActivity reads on the friend's phone
 * ("qs_channel:appinvite##userid:..##encid:..", Base64 URL-safe), which rewards the inviter. When
 * opened on the way to a note ([notice]), closing it reopens the note dialog.
 */
class InviteDialog(
    val act: BaseActivity,
    private val notice: LeaveNoteDialog.NoteModel?,
    private val fromPage: String
) {
    private val view: View = LayoutInflater.from(act).inflate(R.layout.invite_dialog, null)
    private val dialog: AlertDialog = AlertDialog.Builder(act).setView(view).create()
    private val disposables = CompositeDisposable()

    init {
        dialog.setOnDismissListener {
            disposables.clear()
            notice?.let { LeaveNoteDialog(act, it.otherUser).show2() }
        }
        view.findViewById<View>(R.id.inviteDialogClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.inviteDialogCopy).setOnClickListener { copyInvitation() }
    }

    fun show() {
        EventTracker.sendModuleView(fromPage, "e_invite_copy_button")
        dialog.show()
    }

    private fun copyInvitation() {
        EventTracker.sendModuleClick(fromPage, "e_invite_copy_button")
        val userId = AccountRepository.getUserId()
        disposables.add(UserRepository.fetchWechatLink(userId).compose(RxUtils.ioMainTransformer()).subscribe({ link ->
            ClipboardHelper.getInstance(act).setText(CLIP_LABEL, shareCode(link.id, link.encID))
            ToastUtil.showShortToast(act.getString(R.string.r4money_invite_copied))
            dialog.dismiss()
        }, {
            ErrorHandler2.handleDefault(it)
        }))
    }

    companion object {
        private const val CLIP_LABEL = "invite"

        /** The clipboard form of an invitation, as String.parseShareCode reads it back. */
        fun shareCode(userId: Long, encId: String): String {
            val plain = "qs_channel:appinvite##userid:$userId##encid:$encId"
            return Base64.encodeToString(plain.toByteArray(StandardCharsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
        }
    }
}
