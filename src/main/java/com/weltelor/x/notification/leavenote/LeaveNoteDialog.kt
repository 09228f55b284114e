/*
 * Builds an AlertDialog from leave_note_dialog and wires its close and send buttons in init, where
 * it also starts fetching the flower price and the coin balance. send checks the text and tracks
 * the click. For a flower, it compares the balance cached in WalletRepository with the price and
 * either hands over to RechargeCoinDialog2 or goes on. It then posts a NoteMessage through
 * NotificationRepository. Every subscription lives in one CompositeDisposable that is cleared when
 * the dialog is dismissed.
 */
package com.weltelor.x.notification.leavenote

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garvolia.common.android.rx.RxUtils
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.notification.data.Note
import com.weltelor.x.notification.data.NoteMessage
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.wallet.dialog.RechargeCoinDialog2
import com.weltelor.x.wallet.repository.WalletRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * Leaves a note (留言) for [user], optionally with one flower paid in coins. When the balance does
 * not cover the flower, it hands over to the recharge popup with a [NoteModel], which reopens this
 * dialog for the same user once the recharge is closed.
 */
class LeaveNoteDialog(val act: BaseActivity, val user: User?) {

    /** A note waiting for coins: whom it was for and what it held. */
    data class NoteModel(val otherUser: User?, val textContent: String? = null, val flowerNum: Int = 0)

    /**
     * Inflated without a parent, because the dialog hosts the view through setView.
     */
    private val view: View = LayoutInflater.from(act).inflate(R.layout.leave_note_dialog, null)
    private val dialog: AlertDialog = AlertDialog.Builder(act).setView(view).create()
    /**
     * Clearing this on dismiss drops a send still in flight, so its toast and dismiss never run
     * after the dialog has closed.
     */
    private val disposables = CompositeDisposable()

    private val input: EditText = view.findViewById(R.id.leaveNoteInput)
    private val flower: CheckBox = view.findViewById(R.id.leaveNoteFlower)

    init {
        /**
         * Only the close button, a successful send or the hand-over to recharge closes the dialog.
         */
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener { disposables.clear() }
        view.findViewById<TextView>(R.id.leaveNoteTitle).text =
            act.getString(R.string.r4money_leave_note_title, UserUtils.getDisplayName(user))
        view.findViewById<View>(R.id.leaveNoteClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.leaveNoteSend).setOnClickListener { send() }
        // The flower price and the balance are fetched up front, so the send can check them.
        disposables.add(WalletRepository.fetchChargingStandard().compose(RxUtils.ioMainTransformer()).subscribe({ }, { }))
        /**
         * Both results are ignored here. send reads the price and balance back from
         * WalletRepository, and stops with a network-error toast while either is still null.
         */
        disposables.add(WalletRepository.fetchUserBalance().compose(RxUtils.ioMainTransformer()).subscribe({ }, { }))
    }

    fun show() {
        // The view event is tracked on every show, not once per dialog.
        EventTracker.sendModuleView(PAGE_NAME, "e_leave_note_send_button")
        dialog.show()
    }

    fun show2() = show()

    fun dismiss() = dialog.dismiss()

    private fun send() {
        // Without a user id the send button does nothing.
        val otherUserId = user?.id ?: return
        // Trimmed, so a note of only spaces counts as empty.
        val text = input.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtil.showShortToast(act.getString(R.string.r4money_leave_note_empty))
            return
        }
        // The checkbox allows at most one flower.
        val flowerNum = if (flower.isChecked) 1 else 0
        EventTracker.sendModuleClick(PAGE_NAME, "e_leave_note_send_button", mapOf("flower_num" to flowerNum))
        if (flowerNum > 0) {
            val cost = WalletRepository.getChargingStandard()?.flowerPerCost
            val balance = WalletRepository.getBalanceLiveData().value
            if (cost == null || balance == null) {
                ToastUtil.showNetError()
                return
            }
            // Example: a flower priced 10 coins with a balance of 5 gives 5 < 10, so the recharge
            // popup opens asking for 10.
            if (balance < cost * flowerNum) {
                // Dismissed first, which also clears the prefetch subscriptions. The NoteModel
                // keeps the typed text and flower count for the dialog that reopens.
                dialog.dismiss()
                RechargeCoinDialog2(act, cost * flowerNum, RechargeCoinDialog2.TYPE_2,
                    NoteModel(user, text, flowerNum)).show()
                return
            }
        }
        val note = NoteMessage(
            otherUserId = otherUserId,
            textContent = text,
            flowerNum = flowerNum,
            noteType = Note.TYPE_DEFAULT
        )
        disposables.add(NotificationRepository.sendNote(note).compose(RxUtils.ioMainTransformer()).subscribe({
            ToastUtil.showShortToast(act.getString(R.string.r4money_leave_note_sent))
            // The balance is refreshed only when coins were spent.
            if (flowerNum > 0) WalletRepository.refreshBalance()
            dialog.dismiss()
        }, {
            // On failure the dialog stays open with the text intact, so the user can send again.
            ErrorHandler2.handleDefault(it)
        }))
    }

    companion object {
        const val PAGE_NAME = "p_leave_note"
    }
}
