/*
 * Shows a bottom-sheet prompt with the number of coins needed and the user's live balance, and
 * offers a purchase or an invitation. The init block registers the show and dismiss listeners,
 * binds the views and starts observing the balance, so all of this happens at construction, before
 * show2() is called. Each action dismisses this dialog before opening the next one and passes the
 * optional notice along.
 */
package com.weltelor.x.wallet.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.notification.leavenote.LeaveNoteDialog
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.wallet.repository.WalletRepository
import org.json.JSONObject

/**
 * Asks the user to get coins before continuing, offering either a purchase through
 * RechargeCoinDialog or an invitation through InviteDialog.
 */
class RechargeCoinDialog2(val act: BaseActivity, private val coinAmount:Long, private val coinFrom:Int, private val notice:LeaveNoteDialog.NoteModel? = null): BaseDialog() {
    /**
     * Resolved on first use in expandBottomSheet, and the dismiss listener reads the same
     * instance, so it removes the observer from the LiveData it was added to.
     */
    private val diamondChange by lazy {
        WalletRepository.getBalanceLiveData()
    }
    private var balanceObserver: Observer<Long>? = null
    init {
        setTouchOutsideCancelable(false)
        setOnShowListener {
            EventTracker.sendModuleView("p_send_message", "e_coin_purchase_enter_button")
        }
        // The observer is bound to the activity's lifecycle, so without this removal it would keep
        // writing into this dialog's view until the activity is destroyed.
        setOnDismissListener {
            balanceObserver?.also {
                diamondChange.removeObserver(it)
            }
        }
        setupDialog()
        expandBottomSheet()
    }
    companion object {
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
        const val TYPE_4 = 4
    }

    override fun getLayoutRes(): Int = R.layout.recharge_coin_share_dialog

    /** show() under the name the chat, profile and recommend screens call. */
    fun show2() = show()

    override fun getPageName(): String = "p_get_coin_popup"
    override fun createDialog(): AppCompatDialog {
        return AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle).create()
    }

    override fun getPageExtras(): JSONObject {
        return JSONObject().apply {
            put("get_coin_from",coinFrom)
        }
    }
    /**
     * Throws if containerView is null, so each lookup needs the layout to be inflated by the time
     * init runs setupDialog.
     */
    private fun <T : View> findViewById(id: Int): T = containerView!!.findViewById(id)

    private fun setupDialog() {
        findViewById<TextView>(R.id.recharge_coin_dialog_dis).text = coinAmount.toString()
        // Closing goes through clearDisposables, which also reopens the note dialog when a notice
        // was passed in.
        findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            clearDisposables()
        }
        findViewById<TextView>(R.id.recharge_coin_share_dialog_charge).setOnClickListener {
                dismiss()
            EventTracker.sendModuleClick("p_send_message", "e_coin_purchase_enter_button")
            RechargeCoinDialog(act,coinAmount,notice).show()
        }
        EventTracker.sendModuleView(getPageName(), "e_invitation_button")
        findViewById<LinearLayout>(R.id.recharge_coin_share_dialog_share).setOnClickListener {
            dismiss()
            InviteDialog(act, notice, getPageName()).show()
            EventTracker.sendModuleClick(getPageName(), "e_invitation_button")
        }
        // Turns the icon one full turn around its vertical axis over one second, after a
        // one-second delay.
        findViewById<View>(R.id.recharge_coin_share_dialog_icon).animate().rotationY(360f).setDuration(1000).setStartDelay(1000).start()
    }

    private fun expandBottomSheet() {
        // Writes each emitted balance, e.g. 120, into the balance label as plain text.
        balanceObserver = Observer {
            findViewById<TextView>(R.id.recharge_coin_dialog_left).text = it.toString()
        }
        diamondChange.observe(act,balanceObserver!!)
    }

    /**
     * Dismisses and, only when notice is non-null, opens LeaveNoteDialog for notice.otherUser.
     */
    private fun clearDisposables() {
            dismiss()
            notice?.let {
                LeaveNoteDialog(act, it.otherUser).show2()
            }
    }
}
